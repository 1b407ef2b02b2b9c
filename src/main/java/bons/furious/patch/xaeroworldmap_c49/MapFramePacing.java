package bons.furious.patch.xaeroworldmap_c49;

import bons.pure.config.PureConfig;

import net.minecraft.client.Minecraft;

import org.apache.logging.log4j.LogManager;

import xaero.map.gui.GuiMap;

/**
 * Paces World Map's texture uploads while its {@code GuiMap} screen is not open: a configurable
 * per-pass upload floor and a minimum interval between upload passes.
 */
public final class MapFramePacing {

    public static volatile boolean headroomEnabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.xaeroworldmapUploadHeadroom", "true"));
    public static volatile boolean intervalEnabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.xaeroworldmapUploadPassInterval", "true"));

    /**
     * Long.MIN_VALUE means no pass has run yet, so the first pass outside the map screen always
     * runs.
     */
    private static long lastPassStart = Long.MIN_VALUE;
    private static volatile boolean headroomAnnounced;
    private static volatile boolean intervalAnnounced;

    /** Diagnostic: how many upload passes the interval gate skipped. */
    public static long skippedPasses;

    private MapFramePacing() {}

    /** Initialised on first read so the "applies" line names the value actually in force. */
    private static final class Headroom {

        /**
         * Configured in microseconds, clamped to 100..3000; the default 1000 gives 1,000,000 ns.
         */
        final static long FLOOR_NS = 1000L * PureConfig.intValue(
            "xaeroworldmap_upload_headroom", 1000, 100, 3000);
    }

    private static final class Interval {

        /**
         * Configured in milliseconds, clamped to 1..1000; the default 4 gives 4,000,000 ns.
         */
        final static long NS = 1000000L * PureConfig.intValue(
            "xaeroworldmap_upload_pass_interval", 4, 1, 1000);
    }

    /**
     * The upload floor for this pass: the configured value outside the map screen, the given
     * default while GuiMap is open.
     */
    public static long uploadFloor(final long defaultFloor) {
        if (!headroomEnabled || mapScreenOpen()) return defaultFloor;
        if (!headroomAnnounced) announce(true);
        return Headroom.FLOOR_NS;
    }

    /**
     * At most one upload pass per {@code xaeroworldmap_upload_pass_interval} ms outside the map
     * screen; a skipped pass returns 1. While GuiMap is open every pass runs.
     */
    public static int passGate(final int proceedingState) {
        // Only state 0 is gated; any other state passes through unchanged.
        if (proceedingState != 0 || !intervalEnabled) return proceedingState;
        final long now = System.nanoTime();
        if (mapScreenOpen()) {
            // Passes on the map screen still record their start, so the first pass after it closes
            // is timed from the last on-screen pass.
            lastPassStart = now;
            return proceedingState;
        }
        // The interval is measured from the start of the last pass that ran.
        if (lastPassStart != Long.MIN_VALUE && now - lastPassStart < Interval.NS) {
            if (!intervalAnnounced) announce(false);
            ++skippedPasses;
            return 1;
        }
        lastPassStart = now;
        return proceedingState;
    }

    static boolean mapScreenOpen() {
        final Minecraft client = Minecraft.m_91087_();
        // A null client counts as the map screen being closed.
        return client != null && client.f_91080_ instanceof GuiMap;
    }

    private static synchronized void announce(final boolean headroom) {
        final String line;
        if (headroom) {
            // Each flag is checked again under the lock because callers test it without the lock.
            if (headroomAnnounced) return;
            headroomAnnounced = true;
            line = "xaeroworldmap_upload_headroom applies (World Map uploads at least "
                + Headroom.FLOOR_NS / 1000L + " us / 4 of a frame outside the map screen, "
                + "instead of 3 ms / 4)";
        } else {
            if (intervalAnnounced) return;
            intervalAnnounced = true;
            line = "xaeroworldmap_upload_pass_interval applies (World Map's upload pass runs at "
                + "most every " + Interval.NS / 1000000L + " ms outside the map screen)";
        }
        LogManager.getLogger("Bons and Furious").info("Bons and Furious: " + line);
    }
}
