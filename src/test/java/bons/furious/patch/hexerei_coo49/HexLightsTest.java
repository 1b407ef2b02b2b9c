/*
 * HexLights mirrors a count of light sources. noSources answers true only when the mirrored count
 * is zero and fastPath is on, and shouldUpdate is held to false while lightsOff is on.
 */
package bons.furious.patch.hexerei_coo49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HexLightsTest {
    @Test
    void theLightScanAnswersAtOnceOnlyWhileNoSourceIsMirrored() {
        // The count is static, so the test sets it to zero itself before reading it.
        HexLights.mirror(0);
        assertTrue(HexLights.noSources());
        HexLights.mirror(2);
        assertFalse(HexLights.noSources());
        HexLights.mirror(0);
        HexLights.fastPath = false;
        try {
            assertFalse(HexLights.noSources());
        } finally {
            HexLights.fastPath = true;
        }
    }

    @Test
    void theBundledDynamicLightsStayOffUnlessSwitchedOn() {
        // With lightsOff at its default of true, even a true input gives false; once it is off,
        // shouldUpdate returns its argument.
        assertFalse(HexLights.shouldUpdate(true));
        HexLights.lightsOff = false;
        try {
            assertTrue(HexLights.shouldUpdate(true));
            assertFalse(HexLights.shouldUpdate(false));
        } finally {
            HexLights.lightsOff = true;
        }
    }
}
