/*
 * Checks GcGolems, which wraps golem registration, an unload-sweep switch and a loot-name lookup
 * around Operation callbacks, and uses counters inside those callbacks to show whether the wrapped
 * call actually ran. The switches once, unloadSkip and lootKey are static and shared by every
 * test, so each test flips one inside try and restores it in finally. resetForProof clears the
 * run-once state before each registration test.
 */
package bons.furious.patch.goetycataclysm_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class GcGolemsTest {
    @Test
    void golemTypesAreRegisteredOnceAcrossWorldLoads() {
        // Without the reset, a registration left over from another test would make the first call
        // below be skipped as already done.
        GcGolems.resetForProof();
        AtomicInteger runs = new AtomicInteger();
        Operation<Void> addGolems = args -> {
            runs.incrementAndGet();
            return null;
        };
        GcGolems.addGolems(addGolems);
        // The second call must not reach the operation, so runs stays at 1.
        GcGolems.addGolems(addGolems);
        assertEquals(1, runs.get());

        // With once off every call goes through, which takes runs from 1 to 2.
        GcGolems.once = false;
        try {
            GcGolems.addGolems(addGolems);
        } finally {
            GcGolems.once = true;
        }
        assertEquals(2, runs.get());
    }

    @Test
    void aFailedRegistrationIsTriedAgain() {
        GcGolems.resetForProof();
        // The exception passes out of addGolems, and the next call still runs its operation, so a
        // failed attempt is never recorded as finished.
        assertThrows(IllegalStateException.class, () -> GcGolems.addGolems(args -> {
            throw new IllegalStateException("registry frozen");
        }));
        AtomicInteger runs = new AtomicInteger();
        // The ternary yields null either way and is there only to bump the counter.
        GcGolems.addGolems(args -> runs.incrementAndGet() > 0 ? null : null);
        assertEquals(1, runs.get());
    }

    @Test
    void theUnloadSweepIsSkippedWhileSwitchedOn() {
        // skipSweep follows unloadSkip directly: true in the default state and false while it is
        // switched off.
        assertTrue(GcGolems.skipSweep());
        GcGolems.unloadSkip = false;
        try {
            assertFalse(GcGolems.skipSweep());
        } finally {
            GcGolems.unloadSkip = true;
        }
    }

    @Test
    void theKillTestReadsTheTranslationKeyOfATranslatableName() {
        AtomicInteger rendered = new AtomicInteger();
        Operation<String> getString = args -> {
            rendered.incrementAndGet();
            return "Ignis";
        };
        // While lootKey is on, the name built by Component.m_237115_ yields its key and getString
        // never runs, so rendered stays 0.
        assertEquals("entity.cataclysm.ignis", GcGolems.lootName(Component.m_237115_("entity.cataclysm.ignis"), getString));
        assertEquals(0, rendered.get());

        // A null name, and any name while lootKey is off, falls back to getString, which brings
        // rendered to 2.
        assertEquals("Ignis", GcGolems.lootName(null, getString));
        GcGolems.lootKey = false;
        try {
            assertEquals("Ignis", GcGolems.lootName(Component.m_237115_("entity.cataclysm.ignis"), getString));
        } finally {
            GcGolems.lootKey = true;
        }
        assertEquals(2, rendered.get());
    }
}
