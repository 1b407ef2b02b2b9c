/*
 * Tests two Lethality hooks: `LethalityBladeMode.skip` skips START-phase ticks while enabled, and
 * `LethalitySos.tick` turns a null tick into one from the wall clock.
 */
package bons.furious.patch.lethality_coo49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;

class LethalityTest {
    @Test
    void bladeModeHandlersRunAtTheEndPhaseOnlyWhileEnabled() {
        // START is skipped and END runs; once the flag is off, START runs too.
        assertTrue(LethalityBladeMode.skip(TickEvent.Phase.START));
        assertFalse(LethalityBladeMode.skip(TickEvent.Phase.END));
        LethalityBladeMode.enabled = false;
        try {
            assertFalse(LethalityBladeMode.skip(TickEvent.Phase.START));
        } finally {
            LethalityBladeMode.enabled = true;
        }
    }

    @Test
    void aNullSosTickBecomesTheWallClockTickAndOthersPassThrough() {
        // Wall-clock milliseconds divided by 50 give a tick number. Reading it before and after
        // the call brackets the value the hook returns.
        long before = System.currentTimeMillis() / 50L;
        int tick = (Integer) LethalitySos.tick(null);
        assertTrue(tick >= (int) before && tick <= (int) (System.currentTimeMillis() / 50L));
        Object given = 7;
        // A non-null tick comes back as the same object.
        assertSame(given, LethalitySos.tick(given));
        LethalitySos.enabled = false;
        try {
            // Switched off, null passes through as null.
            assertNull(LethalitySos.tick(null));
        } finally {
            LethalitySos.enabled = true;
        }
    }
}
