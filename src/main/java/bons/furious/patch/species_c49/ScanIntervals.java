package bons.furious.patch.species_c49;

import bons.pure.config.PureConfig;

import java.util.List;

import net.minecraft.world.entity.Entity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Spreads the player and haunt scans of limpets and wickeds across ticks.
 *
 * <p><b>species_limpet_scare_scan_interval</b>: a limpet looks for players once every configured
 * number of ticks (default 10).
 *
 * <p><b>species_wicked_haunt_scan_interval</b>: a wicked looks for its haunted mob once every
 * configured number of ticks (default 20).
 *
 * <p>Each entity is offset by its {@code m_19879_()}, so entities don't all scan on the same tick
 * ({@code (tickCount + id) mod interval}).
 *
 * <p><b>Toggles:</b>
 * <ul>
 *   <li>System properties:
 *     {@code bons_and_furious.speciesLimpetScareScanInterval=true|false} and
 *     {@code bons_and_furious.speciesWickedHauntScanInterval=true|false}.</li>
 * </ul>
 */
public final class ScanIntervals {

    /**
     * This key is both the config key read by Limpet.EVERY and the name shown in the one-time log
     * line.
     */
    public static final String LIMPET_KEY = "species_limpet_scare_scan_interval";
    public static final String WICKED_KEY = "species_wicked_haunt_scan_interval";

    public static final Logger LOGGER =
            LogManager.getLogger("Bons and Furious");

    /**
     * Only the text "false", in any case, turns a toggle off; an unset property reads as "true",
     * so the interval applies by default.
     */
    public static volatile boolean limpetEnabled =
            !"false".equalsIgnoreCase(System.getProperty(
                    "bons_and_furious.speciesLimpetScareScanInterval", "true"));
    public static volatile boolean wickedEnabled =
            !"false".equalsIgnoreCase(System.getProperty(
                    "bons_and_furious.speciesWickedHauntScanInterval", "true"));

    /**
     * Set on the first skipped scan, so each info line is written once per JVM rather than on
     * every skipped tick.
     */
    private static volatile boolean limpetAnnounced;
    private static volatile boolean wickedAnnounced;

    private ScanIntervals() {}

    /**
     * Holder class: EVERY is read from PureConfig only when a scan first needs it, not when
     * ScanIntervals loads. It is clamped to 1..200 and defaults to 10.
     */
    static final class Limpet {
        static final int EVERY = PureConfig.intValue(LIMPET_KEY, 10, 1, 200);
    }

    static final class Wicked {
        static final int EVERY = PureConfig.intValue(WICKED_KEY, 20, 1, 200);
    }

    /**
     * Decides whether the limpet looks for players on this tick. {@code true} ⇒ scan;
     * {@code false} skip it. Each entity is offset by its {@code m_19879_()} so a population of
     * limpets doesn't all scan on the same tick.
     */
    public static boolean limpetScans(Entity limpet) {
        // When disabled, every tick scans, which is the behaviour without this patch.
        if (!limpetEnabled) return true;
        int every = Limpet.EVERY;
        if (every <= 1) return true;
        // floorMod keeps the result in 0..every-1 even when the sum is negative. Example: with
        // every 10 and m_19879_() 5, this limpet scans when f_19797_ is 5, 15, 25 and so on.
        if (Math.floorMod(limpet.f_19797_ + limpet.m_19879_(), every) != 0) {
            if (!limpetAnnounced) {
                limpetAnnounced = true;
                LOGGER.info("Bons and Furious: {} applies (limpets look for players every {} ticks)",
                        LIMPET_KEY, every);
            }
            return false;
        }
        return true;
    }

    /**
     * Decides whether the wicked looks for its haunted mob on this tick. Same shape as
     * {@link #limpetScans}.
     */
    public static boolean wickedScans(Entity wicked) {
        if (!wickedEnabled) return true;
        int every = Wicked.EVERY;
        // Same rule as the limpet check, with a default interval of 20.
        if (every <= 1) return true;
        if (Math.floorMod(wicked.f_19797_ + wicked.m_19879_(), every) != 0) {
            if (!wickedAnnounced) {
                wickedAnnounced = true;
                LOGGER.info("Bons and Furious: {} applies (a wicked looks for its haunted mob every {} ticks until it finds it)",
                        WICKED_KEY, every);
            }
            return false;
        }
        return true;
    }

    /**
     * Returns an empty list.
     */
    public static <T> List<T> none() {
        // List.of() is immutable, so callers must not add to the returned list.
        return List.of();
    }
}
