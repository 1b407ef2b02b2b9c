package bons.furious.patch.dungeonsdelight_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class DungeonsDelightEffectsTest {
    static final MobEffect NORMAL = new MobEffect("effect.other");

    static class Mob extends LivingEntity {
    }

    /** Its effects may not come from the map, so it is never skipped. */
    static class OwnEffects extends Mob {
        @Override
        public Collection<MobEffectInstance> m_21220_() {
            return List.of();
        }
    }

    @Test
    void monsterEffectSkipsItsScanOnlyWhenTheNormalEffectIsAbsent() {
        Mob mob = new Mob();
        assertTrue(MonsterEffectLookup.absent(mob, Map.of(), NORMAL));
        assertFalse(MonsterEffectLookup.absent(mob, Map.of(NORMAL, new MobEffectInstance(NORMAL)), NORMAL));
        assertFalse(MonsterEffectLookup.absent(new OwnEffects(), Map.of(), NORMAL));
        assertFalse(MonsterEffectLookup.absent(mob, null, NORMAL));
        MonsterEffectLookup.enabled = false;
        try {
            assertFalse(MonsterEffectLookup.absent(mob, Map.of(), NORMAL));
        } finally {
            MonsterEffectLookup.enabled = true;
        }
    }

    @Test
    void tenacityNeverDividesByZero() {
        assertTrue(TenacityGuard.zeroDivisor(6, 3));
        assertFalse(TenacityGuard.zeroDivisor(10, 3));
        TenacityGuard.enabled = false;
        try {
            assertFalse(TenacityGuard.zeroDivisor(6, 3));
        } finally {
            TenacityGuard.enabled = true;
        }
    }

    @Test
    void tenacityTicksOnTheRecordedInterval() {
        // interval 10, tenacity 2: every 6th tick heals
        int heals = 0;
        for (int tick = 0; tick < 18; tick++) {
            if (TenacityIntervals.tick(tick, 2, 10)) heals++;
        }
        assertEquals(3, heals);
        assertTrue(TenacityIntervals.tick(12, 2, 10));
        assertFalse(TenacityIntervals.tick(13, 2, 10));
        assertTrue(TenacityIntervals.tick(7, 5, 10), "a zero divisor counts as an effect tick");
        assertTrue(TenacityIntervals.tick(-4, 3, 2), "a negative divisor still divides");
    }
}
