/*
 * Tests XaeroLibMemos and XaeroLibEpoch: an epoch that is stable only between passes, whether a
 * memo taken at an epoch still holds, which configs and redirector managers qualify for memos, and
 * the shadow counters. Those counters compare memoized answers with fresh ones. Tracked and Asking
 * implement the layer's duck interfaces by hand. Tracked gives a config with a quiet flag, and
 * Asking gives a manager that answers for each option.
 */
package bons.furious.patch.xaerolib_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import xaero.lib.client.config.option.value.redirect.ClientOptionValueRedirectorManager;
import xaero.lib.client.config.sync.SyncedConfigManager;
import xaero.lib.common.config.Config;
import xaero.lib.common.config.option.value.redirect.OptionValueRedirectorManager;
import xaero.lib.common.config.profile.ConfigProfile;
import xaero.lib.common.config.single.SingleConfigManager;

class XaeroLibMemosTest {
    /**
     * The quiet flag decides counts: a loud (false) Tracked counts and a quiet one does not.
     */
    static final class Tracked extends Config implements XaeroLibTracked {
        final boolean quiet;

        Tracked(boolean quiet) {
            this.quiet = quiet;
        }

        @Override
        public boolean bons$xaerolibC49Quiet() {
            return quiet;
        }
    }

    /**
     * Implements the redirector duck and answers false for every option.
     */
    static final class Asking extends OptionValueRedirectorManager implements XaeroLibRedirectors {
        @Override
        public boolean bons$xaerolibC49HasRedirector(Object option) {
            return false;
        }
    }

    /** A memo taken between passes holds until the next pass enters; none is taken while one is pending. */
    @Test
    void epochHoldsUntilTheNextPass() {
        XaeroLibEpoch.enter();
        // stable() is -1 while a pass is open, and holds(-1) is false, so nothing memoized
        // mid-pass can be reused.
        assertEquals(-1L, XaeroLibEpoch.stable());
        assertFalse(XaeroLibMemos.holds(-1L));
        XaeroLibEpoch.exit();
        // After exit the epoch is usable; one more enter and exit pair makes this earlier value
        // stale.
        long epoch = XaeroLibEpoch.stable();
        assertTrue(XaeroLibMemos.holds(epoch));
        XaeroLibEpoch.enter();
        XaeroLibEpoch.exit();
        assertFalse(XaeroLibMemos.holds(epoch));
    }

    /** Without the tracking duck on Config neither memo is used. */
    @Test
    void untrackedConfigsAreNeverMemoable() {
        // TRACKING is false here, so both memoable checks refuse these plain managers.
        assertFalse(XaeroLibMemos.TRACKING);
        assertFalse(XaeroLibMemos.profileMemoable(new SingleConfigManager<Object>()));
        assertFalse(XaeroLibMemos.enforcementMemoable(new ConfigProfile(), new SyncedConfigManager(), new ClientOptionValueRedirectorManager()));
    }

    @Test
    void onlyTrackedLoudConfigsAndKnownRedirectorsCount() {
        assertTrue(XaeroLibMemos.counts(new Tracked(false)));
        assertFalse(XaeroLibMemos.counts(new Tracked(true)));
        assertFalse(XaeroLibMemos.counts(new Config()));
        // A null manager is treated as known.
        assertTrue(XaeroLibMemos.knownRedirectors(null, "option"));
        // A stock manager that can't be asked, and an asking subclass, are both unknown.
        assertFalse(XaeroLibMemos.knownRedirectors(new OptionValueRedirectorManager(), "option"));
        assertFalse(XaeroLibMemos.knownRedirectors(new Asking(), "option"));
    }

    @Test
    void shadowCountsMismatchesOnly() {
        ConfigProfile kept = new ConfigProfile();
        long checks = XaeroLibMemos.PROFILE_SHADOW_CHECKS.get();
        long mismatches = XaeroLibMemos.PROFILE_SHADOW_MISMATCHES.get();
        // Static counters are shared across tests, so they are read first and compared as deltas.
        // Shadowing with the memo's own profile and with a different one adds two checks but only
        // one mismatch.
        XaeroLibMemos.profileShadow(new XaeroLibMemos.ProfileMemo(0L, kept, true), kept);
        XaeroLibMemos.profileShadow(new XaeroLibMemos.ProfileMemo(0L, kept, true), new ConfigProfile());
        assertEquals(checks + 2, XaeroLibMemos.PROFILE_SHADOW_CHECKS.get());
        assertEquals(mismatches + 1, XaeroLibMemos.PROFILE_SHADOW_MISMATCHES.get());
        long enforcement = XaeroLibMemos.ENFORCEMENT_SHADOW_MISMATCHES.get();
        // The two calls pass opposite fresh answers against the same memo, and only one of them
        // adds a mismatch.
        XaeroLibMemos.enforcementShadow(new XaeroLibMemos.EnforcementMemo(0L, kept, false, true, true), true);
        XaeroLibMemos.enforcementShadow(new XaeroLibMemos.EnforcementMemo(0L, kept, false, true, true), false);
        assertEquals(enforcement + 1, XaeroLibMemos.ENFORCEMENT_SHADOW_MISMATCHES.get());
    }

    @Test
    void aClientWithoutLevelCountsAsNoLevel() {
        // A freshly built Minecraft has no level, so levelNull reports true.
        new Minecraft();
        assertTrue(XaeroLibMemos.levelNull());
    }
}
