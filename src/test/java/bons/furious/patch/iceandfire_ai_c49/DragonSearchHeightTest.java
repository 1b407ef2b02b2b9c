/*
 * height returns 32.0 in place of the given search height while enabled is on, and the input
 * unchanged while it is off.
 */
package bons.furious.patch.iceandfire_ai_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DragonSearchHeightTest {
    @Test
    void theTargetSearchReachesTheConfiguredHeightAboveAndBelow() {
        assertEquals(32.0, DragonSearchHeight.height(128.0));
        DragonSearchHeight.enabled = false;
        try {
            assertEquals(128.0, DragonSearchHeight.height(128.0));
        } finally {
            DragonSearchHeight.enabled = true;
        }
    }
}
