/*
 * Checks the two predicates HurtOverlaySkip uses to decide whether the hurt overlay is drawn for a
 * mob. mob builds a LivingEntity whose m_21225_ returns the given source and whose f_20916_ holds
 * the hurt time. invisible looks at the hurt time. nullSourceSkip looks at the source together
 * with BSClientConfig.hurtConfiguration.
 */
package bons.furious.patch.blessfulled_c49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.aqutheseal.blessfulled.BSClientConfig;
import org.aqutheseal.blessfulled.util.HurtTypes;
import org.junit.jupiter.api.Test;

class HurtOverlaySkipTest {
    static LivingEntity mob(int hurtTime, DamageSource source) {
        LivingEntity mob = new LivingEntity() {
            @Override
            public DamageSource m_21225_() {
                return source;
            }
        };
        // Set after construction, so this field and the override above are what the predicates
        // read.
        mob.f_20916_ = hurtTime;
        return mob;
    }

    @Test
    void theOverlayIsSkippedWhileTheHurtTimeIsAtMostOneTick() {
        // The limit is inclusive: hurt times 0 and 1 are skipped and 2 is drawn; an argument that
        // is not a LivingEntity is not skipped.
        assertTrue(HurtOverlaySkip.invisible(mob(0, null)));
        assertTrue(HurtOverlaySkip.invisible(mob(1, null)));
        assertFalse(HurtOverlaySkip.invisible(mob(2, null)));
        assertFalse(HurtOverlaySkip.invisible("not a mob"));
        // Turning invisibleSkip off disables the hurt-time rule, so even hurt time 0 is drawn; the
        // finally block restores it for other cases.
        HurtOverlaySkip.invisibleSkip = false;
        try {
            assertFalse(HurtOverlaySkip.invisible(mob(0, null)));
        } finally {
            HurtOverlaySkip.invisibleSkip = true;
        }
    }

    @Test
    void aMobWithoutADamageSourceIsSkippedOutsideItsHurtTimeOrWhenOnlyPlayerHitsShow() {
        assertTrue(HurtOverlaySkip.nullSourceSkip(mob(0, null)));
        // A present source keeps the overlay; with a null source, hurt time 5 is drawn unless only
        // player hits are configured.
        assertFalse(HurtOverlaySkip.nullSourceSkip(mob(0, new DamageSource(null, null))));
        assertFalse(HurtOverlaySkip.nullSourceSkip(mob(5, null)));
        BSClientConfig.hurtConfiguration = HurtTypes.ONLY_BY_PLAYER;
        try {
            assertTrue(HurtOverlaySkip.nullSourceSkip(mob(5, null)));
        } finally {
            BSClientConfig.hurtConfiguration = null;
        }
    }
}
