/*
 * Checks LocalSourceMemo, which keeps FancyMenu's resolved local source paths per source string
 * until FancyMenu reloads. It also checks ProbeInterval, which lengthens a probe delay. The memo
 * map is passed in, so each test uses its own map. The reload mark and the enabled switches are
 * static and shared.
 */
package bons.furious.patch.fancymenu_files_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import de.keksuccino.fancymenu.util.file.LocalSourcePathResolver.ResolvedPath;

import java.time.Duration;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class FancyMenuFilesTest {
    /**
     * Counts each call. found chooses between a new ResolvedPath and null.
     */
    static Operation<ResolvedPath> resolver(AtomicInteger calls, boolean found) {
        return args -> {
            calls.incrementAndGet();
            return found ? new ResolvedPath() : null;
        };
    }

    @Test
    void aSourceIsResolvedOnceUntilFancyMenuReloads() {
        ConcurrentHashMap<String, LocalSourceMemo.Kept> map = new ConcurrentHashMap<>();
        AtomicInteger calls = new AtomicInteger();
        ResolvedPath first = LocalSourceMemo.resolve(map, "x", resolver(calls, true));
        // A repeat for the same key returns the kept path without calling the resolver.
        assertSame(first, LocalSourceMemo.resolve(map, "x", resolver(calls, true)));
        assertEquals(1, calls.get());
        // reloaded takes no map, yet the entry already in this map is stale afterwards and is
        // resolved again.
        LocalSourceMemo.reloaded();
        assertFalse(first == LocalSourceMemo.resolve(map, "x", resolver(calls, true)), "stale after a reload");
        assertEquals(2, calls.get());
    }

    @Test
    void missesNullsAndTheSwitchGoToFancyMenu() {
        ConcurrentHashMap<String, LocalSourceMemo.Kept> map = new ConcurrentHashMap<>();
        AtomicInteger calls = new AtomicInteger();
        // A null result is not kept, so the repeat for gone calls again: 1, then 2. A null key
        // calls through and keeps nothing: 3. With the switch off, both y calls run: 4 and 5.
        assertNull(LocalSourceMemo.resolve(map, "gone", resolver(calls, false)));
        LocalSourceMemo.resolve(map, "gone", resolver(calls, false));
        LocalSourceMemo.resolve(map, null, resolver(calls, true));
        LocalSourceMemo.enabled = false;
        try {
            LocalSourceMemo.resolve(map, "y", resolver(calls, true));
            LocalSourceMemo.resolve(map, "y", resolver(calls, true));
        } finally {
            LocalSourceMemo.enabled = true;
        }
        assertEquals(5, calls.get());
        assertTrue(map.isEmpty(), "null results and unmemoized calls keep nothing");
    }

    @Test
    void aFullMemoKeepsNoNewSourceButRefreshesAStaleOne() {
        ConcurrentHashMap<String, LocalSourceMemo.Kept> map = new ConcurrentHashMap<>();
        AtomicInteger calls = new AtomicInteger();
        LocalSourceMemo.resolve(map, "old", resolver(calls, true));
        // Copies the entry under CAP − 1 more keys, so the map holds exactly CAP entries.
        for (int i = 1; i < LocalSourceMemo.CAP; i++) map.put("s" + i, map.get("old"));
        LocalSourceMemo.resolve(map, "new", resolver(calls, true));
        // At the cap a new key is still resolved but not kept.
        assertFalse(map.containsKey("new"));
        LocalSourceMemo.reloaded();
        // A stale key that is already present is refreshed in place even at the cap.
        ResolvedPath fresh = LocalSourceMemo.resolve(map, "old", resolver(calls, true));
        assertSame(fresh, map.get("old").path());
    }

    @Test
    void theProbeRunsAtTheConfiguredIntervalUnlessSwitchedOff() {
        // With the switch on, a 10-second delay becomes 600 seconds; with it off, the delay is
        // passed through unchanged.
        assertEquals(Duration.ofSeconds(600), ProbeInterval.delay(Duration.ofSeconds(10)));
        ProbeInterval.enabled = false;
        try {
            assertEquals(Duration.ofSeconds(10), ProbeInterval.delay(Duration.ofSeconds(10)));
        } finally {
            ProbeInterval.enabled = true;
        }
    }
}
