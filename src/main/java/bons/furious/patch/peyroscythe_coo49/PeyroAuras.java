package bons.furious.patch.peyroscythe_coo49;

import bons.pure.config.PureConfig;

import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Gates for Peyroscythe's auras: apply effects on an interval, and skip the
 * client-side searches and tracking.
 */
public final class PeyroAuras {
    public static final String INTERVAL_KEY = "peyroscythe_aura_apply_interval";
    public static final String SERVER_ONLY_KEY = "peyroscythe_aura_server_only";
    public static final String WINGS_KEY = "peyroscythe_black_flame_wings_server_contact";

    /** Aura apply interval; enabled unless the property is {@code false}. */
    public static volatile boolean interval =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.peyroscytheAuraApplyInterval", "true"));

    /** Server-only aura search; enabled unless the property is {@code false}. */
    public static volatile boolean serverOnly =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.peyroscytheAuraServerOnly", "true"));

    /** Server-only wings contact search; enabled unless the property is {@code false}. */
    public static volatile boolean wings =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.peyroscytheBlackFlameWingsServerContact", "true"));

    public static long addsLeftOut; // aura applications skipped off the beat
    public static long trackingLeftOut; // client tracking calls skipped
    public static long searchesLeftOut; // client searches answered with an empty list
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    /**
     * Bit 0 is the interval, bit 1 server-only (shared by tracking and fog search), bit 2 wings.
     */
    private static volatile int announced; // bit per site, set on first effect

    private PeyroAuras() {}

    /** The interval, read once on first use. */
    private static final class Beat {
        /**
         * Held in a nested class so the config is read on first use of offBeat, not when
         * PeyroAuras loads.
         */
        static final int N = PureConfig.intValue(
                "peyroscythe_aura_apply_interval", 10, 1, 19);
    }

    private static void announce(int bit, String byClause) {
        // Check and set under the lock, so each bit logs once. Logging happens outside the lock.
        synchronized (PeyroAuras.class) {
            if ((announced & (1 << bit)) != 0) return;
            announced |= 1 << bit;
        }
        LOGGER.info("Bons and Furious: {}", byClause);
    }

    /** True to skip an aura tick that does not fall on the interval. */
    public static boolean offBeat(Object owner) {
        // The owner must be an Entity, or the cast below throws.
        if (!interval) return false;
        int n = Beat.N;
        // An interval of 1 means every tick, so nothing is withheld.
        if (n <= 1) return false;
        // floorMod stays non-negative. Example: 25 with n 10 gives 5, withheld; 30 gives 0,
        // applied.
        boolean withheld = Math.floorMod(((Entity) owner).f_19797_, n) != 0;
        if (withheld) {
            addsLeftOut++;
            // The unlocked pre-check skips the lock once the bit is set.
            if ((announced & 1) == 0) announce(0,
                    INTERVAL_KEY + " applies (Peyroscythe's auras hand out their effects every " + n + " ticks)");
        }
        return withheld;
    }

    /** True on the client side, where the aura's tracking is skipped. */
    public static boolean clientTracking(Object owner) {
        if (!serverOnly) return false;
        Level level = ((Entity) owner).m_9236_();
        // A null level counts as not client, so the original tracking runs.
        if (level != null && level.f_46443_) {
            trackingLeftOut++;
            if ((announced & 2) == 0) announce(1,
                    SERVER_ONLY_KEY + " applies (Peyroscythe's auras search and hand out effects on the server only)");
            return true;
        }
        return false;
    }

    /** An empty list on the client, or null to run the original search. */
    public static List clientFogSearch(Level level) {
        // Null tells the caller to run the original search. The empty list is immutable, so
        // callers must not add to it.
        if (!serverOnly || level == null || !level.f_46443_) return null;
        searchesLeftOut++;
        // Shares bit 1 with clientTracking, so one message covers both.
        if ((announced & 2) == 0) announce(1,
                SERVER_ONLY_KEY + " applies (Peyroscythe's auras search and hand out effects on the server only)");
        return Collections.emptyList();
    }

    /** An empty list on the client, or null to run the original wings search. */
    public static List clientWingsSearch(Level level) {
        // Governed by its own wings flag, independent of serverOnly.
        if (!wings || level == null || !level.f_46443_) return null;
        searchesLeftOut++;
        if ((announced & 4) == 0) announce(2,
                WINGS_KEY + " applies (Black Flame Wings' contact damage runs on the server only)");
        return Collections.emptyList();
    }
}
