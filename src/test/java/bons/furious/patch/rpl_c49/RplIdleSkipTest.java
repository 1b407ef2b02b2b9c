/*
 * Tests that each RplIdleSkip.skipped call adds one to the static skips counter; reading the count
 * first means calls from other tests do not matter, and the switch is expected to be on by
 * default.
 */
package bons.furious.patch.rpl_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RplIdleSkipTest {
    @Test
    void aSkippedIdleTickIsCounted() {
        long before = RplIdleSkip.skips;
        RplIdleSkip.skipped();
        RplIdleSkip.skipped();
        assertTrue(RplIdleSkip.enabled);
        assertEquals(before + 2, RplIdleSkip.skips);
    }
}
