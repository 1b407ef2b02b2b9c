/*
 * Checks that `DeadZoom.skip` is true while enabled and false once the static flag is off,
 * restoring the flag in `finally`.
 */
package bons.furious.patch.legendarymonsters_zoom_c49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DeadZoomTest {
    @Test
    void theDiscardedMaxZoomRaycastIsSkippedUnlessSwitchedOff() {
        assertTrue(DeadZoom.skip());
        DeadZoom.enabled = false;
        try {
            assertFalse(DeadZoom.skip());
        } finally {
            DeadZoom.enabled = true;
        }
    }
}
