/*
 * Tests DragonTextureKey.texture, which keeps in a Memo the resolved texture for a key packed from
 * the dragon's variant, stage and flags. Also tests the DragonLayers checks that let render layers
 * skip a dragon with no armor, banner or rider. Dragon is an EntityDragonBase whose stage and male
 * flag the test can change between calls.
 */
package bons.furious.patch.iceandfire_client_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexthe666.iceandfire.entity.DragonType;
import com.github.alexthe666.iceandfire.entity.EntityDragonBase;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class DragonRenderingTest {
    static class Dragon extends EntityDragonBase {
        int stage = 3;
        boolean male;

        Dragon() {
            dragonType = new DragonType("fire");
        }

        @Override
        public int getArmorOrdinal(ItemStack stack) {
            // A stack for which m_41619_ is true counts as ordinal 0; any other stack counts as 1.
            return stack.m_41619_() ? 0 : 1;
        }

        @Override
        public int getVariant() {
            return 0;
        }

        @Override
        public String getVariantName(int variant) {
            return "red";
        }

        @Override
        public int getDragonStage() {
            return stage;
        }

        @Override
        public boolean isModelDead() {
            return false;
        }

        @Override
        public boolean isMale() {
            return male;
        }

        @Override
        public boolean isSkeletal() {
            return false;
        }

        @Override
        public boolean isBlinking() {
            return false;
        }
    }

    @Test
    void theRendererKeepsItsTexturePerVariantStageAndFlags() {
        // Trace of resolved: the first call resolves (1) and the repeat is served from the memo;
        // male changes the key (2); stage 8 needs four bits, so both calls resolve again, ending
        // at 4.
        DragonTextureKey.Memo memo = new DragonTextureKey.Memo();
        Dragon dragon = new Dragon();
        AtomicInteger resolved = new AtomicInteger();
        Operation<ResourceLocation> texture = args -> new ResourceLocation("iceandfire", "dragon_" + resolved.incrementAndGet());
        ResourceLocation first = DragonTextureKey.texture(memo, dragon, texture);
        assertSame(first, DragonTextureKey.texture(memo, dragon, texture));
        dragon.male = true;
        DragonTextureKey.texture(memo, dragon, texture);
        dragon.stage = 8;
        DragonTextureKey.texture(memo, dragon, texture);
        DragonTextureKey.texture(memo, dragon, texture);
        assertEquals(4, resolved.get(), "a stage past three bits is never kept");
    }

    @Test
    void layersSkipDragonsWithNothingToDraw() {
        Dragon dragon = new Dragon();
        // A new dragon has no equipment and nothing in m_20197_, so all three checks say there is
        // nothing to draw.
        assertTrue(DragonLayers.bare(dragon));
        assertTrue(DragonLayers.noBanner(dragon));
        assertTrue(DragonLayers.noRider(dragon));

        // An item in the FEET slot ends bare, but an ordinary off-hand item still counts as no
        // banner.
        dragon.m_8061_(EquipmentSlot.FEET, new ItemStack(new Item()));
        dragon.m_21008_(InteractionHand.OFF_HAND, new ItemStack(new Item()));
        assertFalse(DragonLayers.bare(dragon));
        assertTrue(DragonLayers.noBanner(dragon), "an off-hand item that is no banner draws nothing");
        // Only a BannerItem in the off hand, and a dragon added to m_20197_, turn the banner and
        // rider checks false.
        dragon.m_21008_(InteractionHand.OFF_HAND, new ItemStack(new BannerItem()));
        dragon.m_20197_().add(new Dragon());
        assertFalse(DragonLayers.noBanner(dragon));
        assertFalse(DragonLayers.noRider(dragon));

        // With emptyEnabled off, noRider returns false even for a dragon with no rider, so that
        // layer is never skipped.
        DragonLayers.emptyEnabled = false;
        try {
            assertFalse(DragonLayers.noRider(new Dragon()));
        } finally {
            DragonLayers.emptyEnabled = true;
        }
    }
}
