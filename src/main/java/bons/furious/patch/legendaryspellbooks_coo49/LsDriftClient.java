package bons.furious.patch.legendaryspellbooks_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.higurashi.legendary_spellbooks.common.spells.annihilation.FlamebornDriftSpell;

import io.redspace.ironsspellbooks.player.ClientMagicData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Client-side gates for the Flameborn Drift sweep:
 * <ol>
 *   <li><b>The scan gate</b> ({@value #SCAN_KEY}): answers an empty list without searching when no
 *       magic entity is tracked, the player counts agree and no player in the AABB is
 *       spin-attacking.</li>
 *   <li><b>The local-player-only gate</b> ({@value #LOCAL_KEY}): hands {@code null} for every player
 *       other than the local one, so the sweep runs for the local player only.</li>
 * </ol>
 */
public final class LsDriftClient {

    /** The scan gate's key. */
    public static final String SCAN_KEY = "legendary_spellbooks_drift_scan_gate";

    /** The local-player-only gate's key. */
    public static final String LOCAL_KEY = "legendary_spellbooks_drift_local_player_only";

    /** Class names whose tracked slots are looked up. */
    static final String IMAGIC = "io.redspace.ironsspellbooks.api.entity.IMagicEntity";
    static final String PLAYER = "net.minecraft.world.entity.player.Player";
    static final String CLIENT_PLAYER = "net.minecraft.client.player.AbstractClientPlayer";

    /** Whether the scan gate is on. */
    public static volatile boolean scanEnabled = !"false"
            .equalsIgnoreCase(System.getProperty("bons_and_furious.legendarySpellbooksDriftScanGate", "true"));

    /** Whether the local-player-only gate is on. */
    public static volatile boolean localEnabled = !"false"
            .equalsIgnoreCase(System.getProperty("bons_and_furious.legendarySpellbooksDriftLocalPlayerOnly", "true"));

    /** Shadow verification of the scan gate. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.legendarySpellbooksDriftScanGate.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Counters of searches answered empty and players left out. */
    public static long answered;
    public static long leftOut;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    /**
     * Announcement bits: 1 is scan shadow, 2 is scan applies, 4 is local-player-only.
     */
    private static volatile int announced;

    private LsDriftClient() {
    }

    /**
     * The tracked slot of each class, or {@code -1} when unavailable, in which case the scan gate
     * stays open.
     */
    private static final class Index {
        static final int MAGIC = EntityPresenceLink.trackedIndex(IMAGIC);
        static final int PLAYERS = EntityPresenceLink.trackedIndex(PLAYER);
        static final int CLIENT_PLAYERS = EntityPresenceLink.trackedIndex(CLIENT_PLAYER);
    }

    /**
     * The bit is claimed under the lock and logging happens outside it, so each bit logs once.
     */
    private static void announce(int bit, String message) {
        synchronized (LsDriftClient.class) {
            if ((announced & bit) != 0) {
                return;
            }
            announced |= bit;
        }
        LOGGER.info("Bons and Furious: {}", message);
    }

    /**
     * The last player found spin-attacking inside a searched AABB, checked first on the next search.
     */
    private static final WeakReference<AbstractClientPlayer> NONE = new WeakReference<>(null);
    private static WeakReference<AbstractClientPlayer> lastSpinner = NONE;

    /**
     * Whether a player's box meets the AABB and the player is spin-attacking.
     */
    static boolean canDrift(AbstractClientPlayer player, AABB aabb) {
        return player.m_20191_().m_82381_(aabb) && player.m_21209_();
    }

    /**
     * Whether certainly nothing in the AABB drifts: the slots are known, no magic entity is tracked,
     * the player and client player counts agree, and no player in the AABB is spin-attacking.
     */
    static boolean nothingDrifts(ClientLevel level, AABB aabb) {
        final int magic = Index.MAGIC;
        final int players = Index.PLAYERS;
        final int clients = Index.CLIENT_PLAYERS;
        // Any unknown slot keeps the gate open.
        if (magic < 0 || players < 0 || clients < 0) {
            return false; // the count layer is unavailable
        }
        // none() answers false when unknown, so the search runs.
        if (!EntityPresenceLink.none(level, magic)) {
            return false;
        }
        final int onPlayers = EntityPresenceLink.count(level, players);
        // The loop below walks only AbstractClientPlayer instances. Only when the two counts agree
        // does that loop cover every tracked player.
        if (onPlayers < 0 || onPlayers != EntityPresenceLink.count(level, clients)) {
            return false;
        }
        // Check the remembered spinner first, then every other player.
        final AbstractClientPlayer remembered = lastSpinner.get();
        // The remembered player is used only while it is still in this level.
        if (remembered != null && remembered.m_9236_() == level && !remembered.m_213877_()
                && canDrift(remembered, aabb)) {
            return false;
        }
        for (final AbstractClientPlayer player : level.m_6907_()) {
            if (player != remembered && canDrift(player, aabb)) {
                // Remembered so that the next search checks this player first.
                lastSpinner = new WeakReference<>(player);
                return false;
            }
        }
        // Cleared only when something was remembered, which avoids a write on every empty search.
        if (remembered != null) {
            lastSpinner = NONE;
        }
        return true;
    }

    /**
     * Wraps the drift search: answers an empty list when nothing can drift, or in shadow mode runs
     * the search and checks that no result is drifting.
     */
    public static List driftSearch(ClientLevel level, Entity source, AABB aabb, Predicate predicate,
            Operation<List> operation) {
        // A null level or AABB always runs the real search.
        if (scanEnabled && level != null && aabb != null && nothingDrifts(level, aabb)) {
            if (SHADOW) {
                // Shadow returns the full result, so behaviour matches the gate being off; only
                // the counters and log differ.
                announce(1, SCAN_KEY + ": SHADOW MODE: the drift searches run in full and are checked");
                final List found = operation.call(level, source, aabb, predicate);
                SHADOW_CHECKS.incrementAndGet();
                // A Flameborn-drifting entity in the full result means the gate would have answered wrongly.
                LivingEntity missed = null;
                for (final Object hit : found) {
                    if (hit instanceof LivingEntity living && living.m_21209_()
                            && ClientMagicData.getSyncedSpellData(living).getSpinAttackType()
                            .equals(FlamebornDriftSpell.FLAMEBORN)) {
                        missed = living;
                        break;
                    }
                }
                if (missed != null) {
                    final long m = SHADOW_MISMATCHES.incrementAndGet();
                    if (m <= 20) {
                        LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: the gate would answer empty, but {} drifts",
                                SCAN_KEY, m, missed);
                    }
                }
                return found;
            }
            level.m_46473_().m_6174_("getEntities");
            answered++;
            // Reading the bit first avoids taking the lock on every answered search.
            if ((announced & 2) == 0) {
                announce(2, SCAN_KEY + " applies (the Flameborn Drift sweep walks no entity sections"
                        + " while nobody is spin-attacking)");
            }
            // A fresh list per call, so no instance is shared between callers.
            return new ArrayList(); // a mutable empty list
        }
        return operation.call(level, source, aabb, predicate);
    }

    /**
     * Returns {@code null} for any player other than the local one, so the sweep runs for the local
     * player only.
     */
    public static Player localOnly(Player player) {
        // Disabled, or no player: pass it through.
        if (!localEnabled || player == null) {
            return player;
        }
        final Minecraft minecraft = Minecraft.m_91087_();
        // With no Minecraft instance, or for the f_91074_ player itself, the player passes
        // through.
        if (minecraft == null || player == minecraft.f_91074_) {
            return player;
        }
        leftOut++;
        if ((announced & 4) == 0) {
            announce(4, LOCAL_KEY + " applies (the Flameborn Drift sweep runs for your own player"
                    + " only)");
        }
        // Every other player is replaced by null.
        return null;
    }
}
