/*
 * Checks BossMusicStops.sendStop, which leaves out a repeated stop and sends the rest, counting
 * each outcome in static counters.
 */
package bons.furious.patch.boss_music_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BossMusicStopsTest {
    @Test
    void aRepeatedStopIsLeftOutAndEveryOtherStopIsSent() {
        // The counters are static and shared, so the test compares deltas: one left out and two
        // sent.
        long leftOut = BossMusicStops.stopsLeftOut, sent = BossMusicStops.stopsSent;

        // Both arguments true is left out; false in either argument alone sends.
        assertFalse(BossMusicStops.sendStop(true, true));
        assertEquals(leftOut + 1, BossMusicStops.stopsLeftOut);
        assertTrue(BossMusicStops.sendStop(false, true), "the first stop");
        assertTrue(BossMusicStops.sendStop(true, false), "the fix switched off");
        assertEquals(sent + 2, BossMusicStops.stopsSent);
    }
}
