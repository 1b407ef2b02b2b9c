/*
 * Tests AnimationGuards, which holds one guard per caller (CNC, MACABRE, ARMAGEDDON and
 * MACABRE_ITEM), each with its own enabled switch. The entity guards drop tick events for entities
 * that are not GeckoLib entities, and the item guard's idle reports when a player tick handler has
 * nothing to do.
 */
package bons.furious.patch.mcreator_guards49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;

import org.junit.jupiter.api.Test;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.GeoItem;

class AnimationGuardsTest {
    static final class GeoStaff extends Item implements GeoItem {
    }

    static final class GeoPlayer extends Player implements GeoEntity {
    }

    /**
     * Builds a player tick event in the given phase; a null item leaves both hands empty.
     */
    static TickEvent.PlayerTickEvent tick(TickEvent.Phase phase, InteractionHand hand, Item item) {
        Player player = new Player() {
        };
        if (item != null) player.m_21008_(hand, new ItemStack(item));
        return new TickEvent.PlayerTickEvent(phase, player);
    }

    @Test
    void eachEntityHandlerDropsTicksOfEntitiesThatAreNotGeckoLibEntities() {
        LivingEvent.LivingTickEvent plain = new LivingEvent.LivingTickEvent(new Player() {
        });
        LivingEvent.LivingTickEvent geo = new LivingEvent.LivingTickEvent(new GeoPlayer());
        // null means the event is dropped; a GeoEntity event comes back as itself, and a null
        // event gives null.
        assertNull(AnimationGuards.CNC.filter(plain));
        assertNull(AnimationGuards.MACABRE.filter(plain));
        assertSame(geo, AnimationGuards.ARMAGEDDON.filter(geo));
        assertNull(AnimationGuards.ARMAGEDDON.filter(null));
        AnimationGuards.CNC.enabled = false;
        try {
            assertSame(plain, AnimationGuards.CNC.filter(plain));
            // Switching CNC off leaves MACABRE still filtering, because each guard reads only its
            // own flag.
            assertNull(AnimationGuards.MACABRE.filter(plain), "each caller has its own switch");
        } finally {
            AnimationGuards.CNC.enabled = true;
        }
    }

    @Test
    void theHeldItemHandlerActsOnlyInTheStartPhaseWithAGeoItemInEitherHand() {
        // idle false means the handler runs: START phase with a GeoItem, here in the off hand.
        assertFalse(AnimationGuards.MACABRE_ITEM.idle(tick(TickEvent.Phase.START, InteractionHand.OFF_HAND, new GeoStaff())));
        // The END phase is idle even with a GeoItem held.
        assertTrue(AnimationGuards.MACABRE_ITEM.idle(tick(TickEvent.Phase.END, InteractionHand.MAIN_HAND, new GeoStaff())));
        assertTrue(AnimationGuards.MACABRE_ITEM.idle(tick(TickEvent.Phase.START, InteractionHand.MAIN_HAND, new Item())));
        // A plain item or empty hands are idle as well.
        assertTrue(AnimationGuards.MACABRE_ITEM.idle(tick(TickEvent.Phase.START, InteractionHand.MAIN_HAND, null)));
        AnimationGuards.MACABRE_ITEM.enabled = false;
        try {
            // Switched off, idle answers false even for an END tick with empty hands, so the
            // handler always runs.
            assertFalse(AnimationGuards.MACABRE_ITEM.idle(tick(TickEvent.Phase.END, InteractionHand.MAIN_HAND, null)));
        } finally {
            AnimationGuards.MACABRE_ITEM.enabled = true;
        }
    }
}
