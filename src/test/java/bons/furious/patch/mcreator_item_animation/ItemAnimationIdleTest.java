/*
 * Tests ItemAnimationIdle.idle, which lets a player tick handler return early unless a GeoItem is
 * held in the START phase, and the TargetGuards records behind the item animation mixins together
 * with ItemAnimationPlugin. Mod presence is controlled through LoadingModList and reset to null in
 * finally so other tests see no list.
 */
package bons.furious.patch.mcreator_item_animation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.loading.LoadingModList;

import org.junit.jupiter.api.Test;

import software.bernie.geckolib.animatable.GeoItem;

class ItemAnimationIdleTest {
    static final class GeoBlade extends Item implements GeoItem {
    }

    @Test
    void theHandlerReturnsEarlyUnlessAGeoItemIsHeldInTheStartPhase() {
        Player player = new Player() {
        };
        // With empty hands the handler is idle.
        assertTrue(ItemAnimationIdle.idle(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player)));
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(new GeoBlade()));
        // A GeoBlade in the main hand during START makes the handler run.
        assertFalse(ItemAnimationIdle.idle(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player)));
        // The END phase is idle even with the GeoBlade held.
        assertTrue(ItemAnimationIdle.idle(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player)));
        ItemAnimationIdle.enabled = false;
        try {
            // Switched off, the handler always runs, whatever the phase.
            assertFalse(ItemAnimationIdle.idle(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player)));
        } finally {
            ItemAnimationIdle.enabled = true;
        }
    }

    @Test
    void everyRecordedTargetHasItsMixinAndIsSkippedWhileItsModIsAbsent() throws Exception {
        // There are exactly four recorded targets; a new mixin needs its own record here.
        assertEquals(4, TargetGuards.BY_MIXIN.size());
        LoadingModList.standIn(List.of("minecraft"));
        try {
            for (TargetGuards.Target target : TargetGuards.BY_MIXIN.values()) {
                // Loading with initialize false proves each recorded mixin class exists without
                // running its static initialiser.
                Class.forName(target.mixin(), false, getClass().getClassLoader());
                // With only minecraft loaded every target is refused.
                assertFalse(TargetGuards.tested(target.mixin(), target.owner()), target.mixin());
            }
            LoadingModList.standIn(List.of("minecraft", "terramity"));
            String terramity = TargetGuards.PKG + "TerramityItemAnimationMixin";
            // With terramity loaded, an owner class other than the recorded one is still refused.
            assertFalse(TargetGuards.tested(terramity, "net.mcreator.underthemoon.init.ItemAnimationFactory"));
            // check returns an empty string when the recorded class cannot be read.
            assertEquals("", TargetGuards.check(TargetGuards.BY_MIXIN.get(terramity)), "class not readable");
        } finally {
            LoadingModList.standIn(null);
        }
        // The plugin refuses a mixin name that has no record.
        assertFalse(new ItemAnimationPlugin().shouldApplyMixin("a.B", TargetGuards.PKG + "Unknown"));
    }
}
