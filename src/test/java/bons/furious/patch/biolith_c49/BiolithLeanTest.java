/*
 * Tests two BiolithLean hooks. entries serves an already built list when one is given, and
 * otherwise falls back to the wrapped Biolith call. early takes the registries at the start of
 * world stem creation, counts the handover in EARLY_CALLS and returns them unchanged. The lockFree
 * and early switches send calls back to the plain path and are restored in finally.
 */
package bons.furious.patch.biolith_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.LayeredRegistryAccess;
import net.minecraft.server.RegistryLayer;

import org.junit.jupiter.api.Test;

class BiolithLeanTest {
    final AtomicInteger calls = new AtomicInteger();
    final Object live = new Object();
    /**
     * Counts Biolith calls; zero calls after a built list is served shows the fallback was
     * skipped.
     */
    final Operation<Object> biolith = args -> {
        calls.incrementAndGet();
        return live;
    };

    @Test
    void aBuiltListIsServedWithoutAskingBiolith() {
        Object built = new Object();
        assertSame(built, BiolithLean.entries(built, null, null, null, biolith));
        assertEquals(0, calls.get());
    }

    @Test
    void withoutABuiltListOrWithTheSwitchOffBiolithIsAsked() {
        assertSame(live, BiolithLean.entries(null, null, null, null, biolith));
        BiolithLean.lockFree = false;
        try {
            assertSame(live, BiolithLean.entries(new Object(), null, null, null, biolith));
        } finally {
            BiolithLean.lockFree = true;
        }
        // Biolith was asked once for the missing list and once with lockFree off, even though a
        // list was given then.
        assertEquals(2, calls.get());
    }

    @Test
    void theRegistriesAreHandedOverAtTheStartOfWorldStemAndReturnedUnchanged() {
        LayeredRegistryAccess<RegistryLayer> registries = new LayeredRegistryAccess<>();
        long before = BiolithLean.EARLY_CALLS.get();
        assertSame(registries, BiolithLean.early(registries));
        assertEquals(before + 1, BiolithLean.EARLY_CALLS.get());

        // A null registry comes back as null without being counted, and with the switch off
        // nothing is counted either, so the total stays one above the start.
        assertNull(BiolithLean.early(null));
        BiolithLean.early = false;
        try {
            assertSame(registries, BiolithLean.early(registries));
        } finally {
            BiolithLean.early = true;
        }
        assertEquals(before + 1, BiolithLean.EARLY_CALLS.get());
    }
}
