package bons.furious.patch.vanilla_boat_fall;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BoatFallTest {
    @Test
    void aFallingBoatIsKeptUnlessSwitchedOff() {
        assertTrue(BoatFall.keep());
        BoatFall.enabled = false;
        try {
            assertFalse(BoatFall.keep());
        } finally {
            BoatFall.enabled = true;
        }
    }
}
