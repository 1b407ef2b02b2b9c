package bons.furious.patch.effect_remove_skip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class AbsentEffectRemoveTest {
    static class Plain extends LivingEntity {
    }

    static class Below extends Plain {
    }

    /** Removes through its own m_6234_, so its removals may not come from the map. */
    static class OwnRemoval extends LivingEntity {
        @Override
        public MobEffectInstance m_6234_(MobEffect effect) {
            return null;
        }
    }

    @Test
    void onlyClassesOnTheStockRemovalAreSkipped() {
        assertTrue(AbsentEffectRemove.plain(Plain.class));
        assertTrue(AbsentEffectRemove.plain(Below.class));
        assertFalse(AbsentEffectRemove.plain(OwnRemoval.class));
    }

    @Test
    void aSkipIsCounted() {
        long skipped = AbsentEffectRemove.skipped;
        AbsentEffectRemove.skippedOne();
        AbsentEffectRemove.skippedOne();
        assertEquals(skipped + 2, AbsentEffectRemove.skipped);
    }
}
