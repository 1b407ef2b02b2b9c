/*
 * Checks MoveChecks' static switches. While flyingKickOff is set, flightAllowed is true for both
 * inputs. While slack is set, cap multiplies by value(), which is 100, so 100F gives 10000F and
 * 0.0625 gives 6.25. Each switch is restored in finally so later tests see the default.
 */
package bons.furious.patch.vanilla_move_checks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MoveChecksTest {
    @Test
    void hoveringIsNotKickedUnlessTheKickIsRestored() {
        assertTrue(MoveChecks.flightAllowed(false));
        assertTrue(MoveChecks.flightAllowed(true));
        MoveChecks.flyingKickOff = false;
        try {
            // With the kick restored, a false input is refused.
            assertFalse(MoveChecks.flightAllowed(false));
        } finally {
            MoveChecks.flyingKickOff = true;
        }
    }

    @Test
    void speedCapsAndTheMoveToleranceAreScaledBySlack() {
        assertEquals(100.0, MoveChecks.value());
        assertEquals(10_000.0F, MoveChecks.cap(100.0F));
        assertEquals(6.25, MoveChecks.cap(0.0625));
        MoveChecks.slack = false;
        try {
            // With slack off, cap passes its value through unchanged.
            assertEquals(300.0F, MoveChecks.cap(300.0F));
            assertEquals(0.0625, MoveChecks.cap(0.0625));
        } finally {
            MoveChecks.slack = true;
        }
    }
}
