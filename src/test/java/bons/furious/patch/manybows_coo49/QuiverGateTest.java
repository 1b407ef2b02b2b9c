/*
 * Tests QuiverGate, three static flags that decide whether the quiver removal and initialisation
 * steps run; the AfterEach method resets all three because every case changes them.
 */
package bons.furious.patch.manybows_coo49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class QuiverGateTest {
    @AfterEach
    void reset() {
        QuiverGate.everTracked = false;
        QuiverGate.initDone = false;
        QuiverGate.enabled = true;
    }

    @Test
    void removalIsSkippedUntilAQuiverArrowWasTracked() {
        // Removal is skipped until tracked has been called once.
        assertTrue(QuiverGate.skipRemove());
        QuiverGate.tracked();
        assertFalse(QuiverGate.skipRemove());
    }

    @Test
    void initialisationRunsOnceThenIsSkipped() {
        // Initialisation runs the first time, and after initialized every later request is
        // skipped.
        assertFalse(QuiverGate.skipInitialize());
        QuiverGate.initialized();
        assertTrue(QuiverGate.skipInitialize());
    }

    @Test
    void switchedOffNothingIsSkipped() {
        QuiverGate.enabled = false;
        // With enabled false, neither step is skipped even after initialized.
        QuiverGate.initialized();
        assertFalse(QuiverGate.skipRemove());
        assertFalse(QuiverGate.skipInitialize());
    }
}
