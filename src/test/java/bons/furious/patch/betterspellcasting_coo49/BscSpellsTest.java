/*
 * Tests BscSpells.queued, which keeps a wielder's armed spell only while that wielder's last swing
 * is recent. The swing tick is read from the combo state map, and the current time from the
 * attacker's level clock. sendHitSwing decides whether the client sends a swing packet on an
 * entity hit. Combo implements the accessor with a fixed last-swing tick, and wielderAt builds a
 * living attacker whose level reports a given game time. The expiry and swing switches are static
 * and restored in finally.
 */
package bons.furious.patch.betterspellcasting_coo49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.mixin.betterspellcasting_coo49.BscComboStateAccessor;

import java.util.Map;
import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

import org.junit.jupiter.api.Test;

class BscSpellsTest {
    /** A combo state as the accessor mixin leaves it. */
    record Combo(long bons$betterspellcastingCoo49LastSwingTick) implements BscComboStateAccessor {
    }

    /**
     * The attacker becomes the damage source's entity, which is where queued finds the level
     * clock.
     */
    static LivingHurtEvent hitBy(Entity attacker) {
        return new LivingHurtEvent(new DamageSource(attacker));
    }

    static Entity wielderAt(long time) {
        Level level = new Level() {
            @Override
            public long m_46467_() {
                return time;
            }
        };
        return new LivingEntity() {
            @Override
            public Level m_9236_() {
                return level;
            }
        };
    }

    @Test
    void anArmedSpellIsKeptOnlyWhileTheLastSwingIsRecent() {
        Object spell = new Object(), wielder = UUID.randomUUID();
        LivingHurtEvent hit = hitBy(wielderAt(1000));
        // At time 1000, a swing at 970 is 30 ticks old and one at 960 exactly 40, and both are
        // kept, so the window includes its limit; 950 is 50 ticks old and dropped.
        assertSame(spell, BscSpells.queued(spell, wielder, hit, Map.of(wielder, new Combo(970))));
        assertSame(spell, BscSpells.queued(spell, wielder, hit, Map.of(wielder, new Combo(960))), "40 ticks is the default");
        assertNull(BscSpells.queued(spell, wielder, hit, Map.of(wielder, new Combo(950))));
        // A swing tick after the current time counts as stale, not recent.
        assertNull(BscSpells.queued(spell, wielder, hit, Map.of(wielder, new Combo(1001))), "a swing ahead of the clock");
        assertNull(BscSpells.queued(spell, wielder, hit, Map.of()), "no combo state");
    }

    @Test
    void withoutASpellAClockOrTheSwitchNothingIsDropped() {
        Object spell = new Object(), wielder = UUID.randomUUID();
        // With no spell queued, null comes back whatever the state.
        assertNull(BscSpells.queued(null, wielder, hitBy(wielderAt(1000)), Map.of()));
        // With no attacker or no event there is no clock, so the spell is kept rather than
        // dropped.
        assertSame(spell, BscSpells.queued(spell, wielder, hitBy(null), Map.of()));
        assertSame(spell, BscSpells.queued(spell, wielder, null, Map.of()));
        BscSpells.expiry = false;
        try {
            assertSame(spell, BscSpells.queued(spell, wielder, hitBy(wielderAt(1000)), Map.of()));
        } finally {
            BscSpells.expiry = true;
        }
    }

    @Test
    void theClientSendsNoSwingPacketForEntityHits() {
        // With the switch on, no swing packet is sent either way; with it off, the caller's true
        // is returned.
        assertFalse(BscSpells.sendHitSwing(true));
        assertFalse(BscSpells.sendHitSwing(false));
        BscSpells.swing = false;
        try {
            assertTrue(BscSpells.sendHitSwing(true));
        } finally {
            BscSpells.swing = true;
        }
    }
}
