/*
 * Tests BasaltGuards. vanillaFirst says whether the vanilla test runs before the guard for a
 * feature class, unless the switch is off. shadow compares the two answers: every call adds to
 * SHADOW_CHECKS, but only one of the four combinations, a guarded pass that the vanilla test
 * refuses, adds to SHADOW_MISMATCHES.
 */
package bons.furious.patch.basalt_guards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.level.levelgen.feature.BasaltColumnsFeature;

import org.junit.jupiter.api.Test;

class BasaltGuardsTest {
    @Test
    void theVanillaTestRunsFirstUnlessSwitchedOff() {
        assertTrue(BasaltGuards.vanillaFirst(BasaltColumnsFeature.class));
        BasaltGuards.enabled = false;
        try {
            assertFalse(BasaltGuards.vanillaFirst(BasaltColumnsFeature.class));
        } finally {
            BasaltGuards.enabled = true;
        }
    }

    @Test
    void onlyAGuardedPassTheVanillaTestRefusesIsAMismatch() {
        long checks = BasaltGuards.SHADOW_CHECKS.get(), mismatches = BasaltGuards.SHADOW_MISMATCHES.get();
        // All four combinations, giving four checks and one mismatch.
        BasaltGuards.shadow(true, true);
        BasaltGuards.shadow(true, false);
        BasaltGuards.shadow(false, false);
        BasaltGuards.shadow(false, true);
        assertEquals(checks + 4, BasaltGuards.SHADOW_CHECKS.get());
        assertEquals(mismatches + 1, BasaltGuards.SHADOW_MISMATCHES.get());
    }
}
