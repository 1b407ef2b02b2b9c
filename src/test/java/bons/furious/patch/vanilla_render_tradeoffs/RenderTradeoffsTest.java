/*
 * Tests ArmorBakeReuse and ItemRenderCap. On the render thread, armorModel opens a scope around
 * the wrapped armour-model call. Inside that scope, bake stores baked parts in the given map by
 * layer, so a second bake of the same layer returns the first part. The scope closes when the call
 * returns or throws, and no scope opens on other threads. ItemRenderCap.cap limits the copies
 * drawn for a dropped stack while it is enabled.
 */
package bons.furious.patch.vanilla_render_tradeoffs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class RenderTradeoffsTest {
    /**
     * The single layer key baked twice.
     */
    private static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("minecraft", "player"), "main");

    /**
     * The map bake stores parts in; each test instance starts with an empty one.
     */
    private final Map<ModelLayerLocation, ModelPart> kept = new HashMap<>();
    private final AtomicInteger bakes = new AtomicInteger();
    /**
     * Counts real bakes before delegating to a new EntityModelSet.
     */
    private final Operation<ModelPart> bakeLayer = args -> {
        bakes.incrementAndGet();
        return new EntityModelSet().m_171103_((ModelLayerLocation) args[0]);
    };

    private static Model armorModel(Operation<Model> original) {
        // The wrapped call receives these values as its args, with the humanoid model at args[3].
        return ArmorBakeReuse.armorModel(null, new ItemStack(), EquipmentSlot.HEAD, new HumanoidModel<>(), original);
    }

    @Test
    void layersBakedInsideAnArmourModelCallAreReused() {
        // Makes the test thread the render thread so armorModel opens a scope.
        RenderSystem.initRenderThread();
        ModelPart[] parts = new ModelPart[2];
        Model model = armorModel(args -> {
            assertTrue(ArmorBakeReuse.active());
            parts[0] = ArmorBakeReuse.bake(kept, LAYER, bakeLayer);
            parts[1] = ArmorBakeReuse.bake(kept, LAYER, bakeLayer);
            return (Model) args[3];
        });
        assertTrue(model instanceof HumanoidModel<?>);
        // The second bake returns the part kept by the first, so only one real bake ran.
        assertSame(parts[0], parts[1]);
        assertEquals(1, bakes.get());
        // The scope has closed once the armour-model call returns.
        assertFalse(ArmorBakeReuse.active());
    }

    @Test
    void noScopeOffTheRenderThreadAndTheScopeClosesWhenTheModelThrows() throws Exception {
        // Running initRenderThread on another thread means the test thread is no longer the render
        // thread, so no scope opens.
        Thread other = new Thread(RenderSystem::initRenderThread);
        other.start();
        other.join();
        armorModel(args -> {
            assertFalse(ArmorBakeReuse.active());
            return null;
        });

        RenderSystem.initRenderThread();
        // The model's exception propagates, and the scope is still closed afterwards.
        assertThrows(IllegalStateException.class, () -> armorModel(args -> {
            throw new IllegalStateException("model failed");
        }));
        assertFalse(ArmorBakeReuse.active());

        // A bake that returns null leaves the map empty.
        ArmorBakeReuse.bake(kept, LAYER, args -> null);
        assertTrue(kept.isEmpty(), "a null bake is not kept");
    }

    @Test
    void droppedStacksDrawAtMostTheCappedNumberOfCopies() {
        // While enabled, five copies cap to one and zero stays zero; switched off, the count
        // passes through.
        assertEquals(1, ItemRenderCap.cap(5));
        assertEquals(0, ItemRenderCap.cap(0));
        ItemRenderCap.enabled = false;
        try {
            assertEquals(5, ItemRenderCap.cap(5));
        } finally {
            ItemRenderCap.enabled = true;
        }
    }
}
