/*
 * Tests CapFallbacks, which answers capability getters from LazyOptional holders captured per
 * slot, counting each answer in skipped. A null result lets the original getter run. Captures are
 * cleared and the switch restored after each test.
 */
package bons.furious.patch.endinglibrary_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.minecraftforge.common.util.LazyOptional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CapFallbacksTest {
    final LazyOptional<Object> player = LazyOptional.of(() -> "player cap"), living = LazyOptional.of(() -> "living cap");

    @AfterEach
    void forget() {
        CapFallbacks.capture(null, null, null, null);
        CapFallbacks.enabled = true;
    }

    /** The getters, as CommonProxyCapMixin asks, are answered with the capability the captured holder holds. */
    @Test
    void aGetterIsAnsweredFromTheHolderCapturedForItsSlot() {
        long before = CapFallbacks.skipped;
        // Slots 0 to 3 hold the player holder, the living holder, an empty holder, and null.
        CapFallbacks.capture(player, living, LazyOptional.empty(), null);

        assertEquals("player cap", CapFallbacks.present(player, 0));
        assertEquals("living cap", CapFallbacks.present(living, 1));
        // skipped is static and shared, so the test checks that it rose by 2 from its earlier
        // value, one for each answered call.
        assertEquals(before + 2, CapFallbacks.skipped);
    }

    /** Null lets the original getter run: another holder, another slot, an empty holder, or the switch off. */
    @Test
    void theOriginalRunsForAnythingButAPresentCapturedHolder() {
        CapFallbacks.capture(player, living, LazyOptional.empty(), null);

        // Holders are matched by identity, and a holder must be both captured in that slot and
        // present.
        assertNull(CapFallbacks.present(LazyOptional.of(() -> "player cap"), 0), "an equal holder is not the captured one");
        assertNull(CapFallbacks.present(player, 1));
        assertNull(CapFallbacks.present(LazyOptional.empty(), 2));
        assertNull(CapFallbacks.present(null, 3));
        CapFallbacks.enabled = false;
        assertNull(CapFallbacks.present(player, 0));
    }
}
