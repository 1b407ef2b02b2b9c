/*
 * Checks that PrimitiveScans keeps the villager goblin-avoid goal from being added while enabled,
 * and lets it be added once switched off.
 */
package bons.furious.patch.primitivemobs_coo49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PrimitiveScansTest {
    @Test
    void villagersGetNoGoblinFleeGoalUnlessSwitchedOff() {
        assertFalse(PrimitiveScans.addVillagerGoblinAvoid());
        PrimitiveScans.enabled = false;
        try {
            assertTrue(PrimitiveScans.addVillagerGoblinAvoid());
        } finally {
            PrimitiveScans.enabled = true;
        }
    }
}
