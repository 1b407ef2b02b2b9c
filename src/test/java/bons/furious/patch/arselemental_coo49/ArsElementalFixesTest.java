/*
 * Tests two fixes. HealBoostFix.keepBonus decides whether a heal event keeps its bonus, which
 * requires glyph empowering on in the config and a player with an earth focus.
 * PouchKeyFix.register puts the ClientEvents handler on the event bus at most once. Both depend on
 * static state, namely the enabled switch, the config value and bus, which each test changes and
 * restores in a finally block.
 */
package bons.furious.patch.arselemental_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import alexthw.ars_elemental.ConfigHandler;
import alexthw.ars_elemental.client.ClientEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

import org.junit.jupiter.api.Test;

class ArsElementalFixesTest {
    @Test
    void theHealBonusNeedsGlyphEmpoweringAndAPlayerWithAnEarthFocus() {
        Player player = new Player() {
        };
        // An entity that is not a Player never keeps the bonus.
        assertFalse(HealBoostFix.keepBonus(new LivingHealEvent(new LivingEntity() {
        }, 2f)), "not a player");
        assertFalse(HealBoostFix.keepBonus(new LivingHealEvent(player, 2f)), "a player without a focus");
        HealBoostFix.enabled = false;
        try {
            // With the fix switched off, keepBonus always answers true, so the bonus is left in
            // place.
            assertTrue(HealBoostFix.keepBonus(new LivingHealEvent(player, 2f)), "switched off, the bonus stays");
        } finally {
            HealBoostFix.enabled = true;
        }
        // EnableGlyphEmpowering is shared config, so it is set back to true in the finally block.
        ConfigHandler.COMMON.EnableGlyphEmpowering.set(false);
        try {
            assertFalse(HealBoostFix.keepBonus(new LivingHealEvent(player, 2f)));
        } finally {
            ConfigHandler.COMMON.EnableGlyphEmpowering.set(true);
        }
    }

    @Test
    void thePouchKeyHandlerIsRegisteredOnce() {
        List<Object> registered = new ArrayList<>();
        // This bus only records register calls; adding listeners and posting do nothing.
        PouchKeyFix.bus = new IEventBus() {
            public void register(Object target) {
                registered.add(target);
            }

            public <T extends Event> void addListener(EventPriority p, boolean c, Class<T> t, Consumer<T> l) {
            }

            public <T extends Event> void addListener(EventPriority p, Consumer<T> l) {
            }

            public boolean post(Event event) {
                return false;
            }
        };
        try {
            PouchKeyFix.register();
            // The second call registers nothing more, so only one target is recorded.
            PouchKeyFix.register();
        } finally {
            // bus is reset to null so that no later test reaches this recording bus.
            PouchKeyFix.bus = null;
        }
        assertEquals(1, registered.size());
        assertTrue(registered.get(0) instanceof ClientEvents);
    }
}
