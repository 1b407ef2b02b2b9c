/*
 * Checks two HUD helpers. HudQuadBatch is checked by opening a pass on one GuiGraphics and
 * blitting into it: quads for the same texture collect into a single draw, a texture change or
 * end() flushes, and the pass refuses nesting, other graphics, the off switch and other threads.
 * SteampunkOverlay is checked to resolve its chestplate item once, to compare worn stacks by item
 * identity, and to give up for good after a failed lookup. DRAWS and BLITS are shared static
 * counters, so only differences from their starting values are asserted. Every static switch or
 * field that is changed is put back in a finally block.
 */
package bons.furious.patch.immersive_overlays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.TestSupport;

import com.mojang.blaze3d.vertex.Tesselator;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class ImmersiveOverlaysTest {
    /**
     * Same path as OTHER but a different namespace, so the two are different textures and moving
     * from one to the other forces a flush.
     */
    static final ResourceLocation HEARTS = new ResourceLocation("immersive_aircraft", "textures/gui/icons.png");
    static final ResourceLocation OTHER = new ResourceLocation("minecraft", "textures/gui/icons.png");

    static boolean blit(GuiGraphics g, ResourceLocation texture) {
        // Every call uses the same position, UV and size on a 256 by 256 sheet, so only the
        // graphics and the texture vary; the boolean says whether the open pass took the quad.
        return HudQuadBatch.blit(g, texture, 10, 10, 16, 0, 9, 9, 256, 256);
    }

    @Test
    void healthHeartsGoOutInOneDrawPerTexture() throws Exception {
        GuiGraphics g = new GuiGraphics(new Minecraft());
        TestSupport.onRenderThread(() -> {
            // The counters are static and other code may have moved them, so the starting values
            // are captured and deltas are asserted.
            long draws = HudQuadBatch.DRAWS.get(), blits = HudQuadBatch.BLITS.get();
            assertTrue(HudQuadBatch.begin(g));
            assertFalse(HudQuadBatch.begin(g), "passes never nest");
            assertTrue(blit(g, HEARTS));
            assertTrue(blit(g, HEARTS));
            assertFalse(blit(new GuiGraphics(new Minecraft()), HEARTS), "another graphics draws loose");
            assertTrue(blit(g, OTHER));
            // Exactly one draw so far: the two HEARTS quads were flushed together when OTHER
            // arrived, and the refused quad from the other graphics never entered the batch.
            assertEquals(draws + 1, HudQuadBatch.DRAWS.get(), "a change of texture flushes");
            HudQuadBatch.end(g);
            // end() flushes the pending OTHER quad as the second draw; the three accepted blits
            // are counted, and the refused one is not.
            assertEquals(draws + 2, HudQuadBatch.DRAWS.get());
            assertEquals(blits + 3, HudQuadBatch.BLITS.get());
            // After end() the shared Tesselator builder must no longer be building, so code
            // outside the pass can start it again.
            assertFalse(Tesselator.m_85913_().m_85915_().m_85732_(), "the shared builder is ended");
            assertFalse(blit(g, HEARTS), "outside a pass");

            HudQuadBatch.enabled = false;
            try {
                assertFalse(HudQuadBatch.begin(g));
            } finally {
                HudQuadBatch.enabled = true;
            }
        });
        // This runs outside onRenderThread, so begin refuses even with batching enabled.
        assertFalse(HudQuadBatch.begin(g), "off the render thread");
    }

    /**
     * Writes a private static field of SteampunkOverlay by reflection (the null receiver is for a
     * static field), so the test can clear its cached state.
     */
    static void set(String field, Object value) throws Exception {
        Field f = SteampunkOverlay.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Test
    void theSteampunkChestplateResolvesOnceAndWornItemsCompareByIdentity() throws Exception {
        ResourceLocation id = new ResourceLocation("immersive_armors", "steampunk_chestplate");
        Item chestplate = Registry.m_122965_(BuiltInRegistries.f_257033_, id, new Item());
        try {
            // The first lookup caches the registered item; the lookup at the next-but-one line,
            // with an id that does not exist, still returns it, which shows the id is only used
            // until something is cached.
            assertSame(chestplate, SteampunkOverlay.chestplate(id));
            assertSame(chestplate, SteampunkOverlay.resolved());
            assertSame(chestplate, SteampunkOverlay.chestplate(new ResourceLocation("immersive_armors", "missing")));
            // matches compares the stack's item by identity, so a fresh Item and an empty stack
            // both fail.
            assertTrue(SteampunkOverlay.matches(new ItemStack(chestplate), chestplate));
            assertFalse(SteampunkOverlay.matches(new ItemStack(new Item()), chestplate));
            assertFalse(SteampunkOverlay.matches(new ItemStack(), chestplate));

            set("chestplate", null);
            // With the cache cleared, a failed lookup sets the give-up flag, and after that even
            // the valid id returns null.
            assertNull(SteampunkOverlay.chestplate(new ResourceLocation("immersive_armors", "missing")));
            assertTrue(SteampunkOverlay.gaveUp());
            assertNull(SteampunkOverlay.chestplate(id), "giving up is for good");
        } finally {
            set("chestplate", null);
            set("unresolved", false);
        }
    }
}
