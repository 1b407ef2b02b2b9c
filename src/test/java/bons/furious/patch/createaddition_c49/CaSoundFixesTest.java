package bons.furious.patch.createaddition_c49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CaSoundFixesTest {
    @Test
    void theHumKeepsRunningWhileTheMachineReports() {
        assertFalse(CaSoundFixes.disable(true));
        assertTrue(CaSoundFixes.disable(false));
        CaSoundFixes.toggleFix = false;
        try {
            assertTrue(CaSoundFixes.disable(true));
        } finally {
            CaSoundFixes.toggleFix = true;
        }
    }

    @Test
    void soundscapesAreSkippedOutsideTheTickingPhase() {
        assertTrue(CaSoundFixes.skipPhase(false));
        assertFalse(CaSoundFixes.skipPhase(true));
        CaSoundFixes.endPhase = false;
        try {
            assertFalse(CaSoundFixes.skipPhase(false));
        } finally {
            CaSoundFixes.endPhase = true;
        }
    }
}
