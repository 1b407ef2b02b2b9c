/*
 * Tests AapEffects, which strips beneficial effects from a living entity either at once or by
 * marking it for a later purge, and which also gates an aura sweep to one tick in ten per caster
 * and to the server side. Victim counts its marks and reports a server or client level, and affect
 * loads it with three beneficial effects around one harmful one, so each test can check that only
 * the harmful one survives. leanWalk is a static switch shared by every test, so the test that
 * turns it off restores it in a finally block.
 */
package bons.furious.patch.adamsarsplus_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class AapEffectsTest {
    /** A victim as the purge mixin leaves it: markable, in a level of the given side. */
    static final class Victim extends LivingEntity implements AapPurgeTarget {
        final Level level;
        int marks;

        Victim(boolean client) {
            this.level = new Level(client) {
            };
        }

        @Override
        public Level m_9236_() {
            return level;
        }

        @Override
        public void bons$adamsarsplusMarkPurge() {
            // Counting calls lets the marking test tell a marked server victim (1) from an
            // unmarked client one (0).
            marks++;
        }
    }

    static MobEffect effect(MobEffectCategory category) {
        return new MobEffect(category, 0) {
        };
    }

    /** Three beneficial effects and one harmful one; the harmful one is returned. */
    static MobEffect affect(LivingEntity victim) {
        MobEffect harmful = effect(MobEffectCategory.HARMFUL);
        // The order puts two beneficial effects next to each other ahead of the harmful one and
        // one after it, which is the adjacency the lean-walk test names.
        for (MobEffect e : List.of(effect(MobEffectCategory.BENEFICIAL), effect(MobEffectCategory.BENEFICIAL), harmful,
                effect(MobEffectCategory.BENEFICIAL))) {
            victim.m_7292_(new MobEffectInstance(e));
        }
        return harmful;
    }

    static List<MobEffect> left(LivingEntity victim) {
        // Effects are read back as their MobEffect, so comparing with List.of(harmful) checks both
        // that exactly one remains and which one it is.
        return victim.m_21220_().stream().map(MobEffectInstance::m_19544_).toList();
    }

    @Test
    void theDeferredPurgeRemovesEveryBeneficialEffect() {
        Victim victim = new Victim(false);
        MobEffect harmful = affect(victim);
        AapEffects.purgeNow(victim);
        assertEquals(List.of(harmful), left(victim));
    }

    @Test
    void theLeanWalkRemovesBeneficialEffectsThatFollowEachOther() {
        Victim victim = new Victim(false);
        MobEffect harmful = affect(victim);
        assertTrue(AapEffects.leanDisruption(victim));
        assertEquals(List.of(harmful), left(victim));
        // The finally block restores the switch even when an assertion fails, so later tests still
        // see it on.
        AapEffects.leanWalk = false;
        try {
            assertFalse(AapEffects.leanDisruption(victim), "switched off, the caller walks");
        } finally {
            AapEffects.leanWalk = true;
        }
    }

    @Test
    void aPurgeIsMarkedOnServerVictimsOnly() {
        Victim server = new Victim(false), client = new Victim(true);
        assertTrue(AapEffects.purgeLater(server));
        // A client victim also gets true but no mark: nothing is purged on the client, and the
        // caller is told to skip as well.
        assertTrue(AapEffects.purgeLater(client), "the client purges nothing, the caller neither");
        assertEquals(1, server.marks);
        assertEquals(0, client.marks);
        // An anonymous LivingEntity does not implement AapPurgeTarget, so there is nothing to mark
        // and false hands the purge back to the caller.
        assertFalse(AapEffects.purgeLater(new LivingEntity() {
        }), "an entity the mixin did not reach purges itself");
    }

    @Test
    void theAuraSweepsOneTickInTenPerCasterAndOnTheServerOnly() {
        Victim caster = new Victim(false);
        // The tick is chosen so that tick plus m_19879_ is a multiple of ten: for example, an
        // m_19879_ of 23 gives tick 7 and a sum of 30. The test expects that tick to sweep and the
        // next one to be skipped, so each caster's sweep has its own phase.
        caster.f_19797_ = 10 - Math.floorMod(caster.m_19879_(), 10);
        assertFalse(AapEffects.skipAura(caster));
        caster.f_19797_++;
        assertTrue(AapEffects.skipAura(caster));
        // skipClientAura skips only for a caster whose level is client-side.
        assertFalse(AapEffects.skipClientAura(caster));
        assertTrue(AapEffects.skipClientAura(new Victim(true)));
    }
}
