package bons.furious.patch.boss_music_c49;

/**
 * Decides whether a boss music stop message from Cataclysm or Mowzie's
 * Mobs is sent, leaving out repeated stops and counting both outcomes.
 * Set system property bons_and_furious.cataclysmBossMusicStopOnce or
 * bons_and_furious.mowziesmobsBossMusicStopOnce to false to disable.
 */
public final class BossMusicStops {

    public static volatile boolean cataclysm = flag("cataclysmBossMusicStopOnce"); // on by default, false to disable at startup
    public static volatile boolean mowziesmobs = flag("mowziesmobsBossMusicStopOnce"); // on by default, false to disable at startup

    /** Count the stops that would be left out, but still send them. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.bossMusicStops.shadow");
    public static final java.util.concurrent.atomic.AtomicLong SHADOW_CHECKS = new java.util.concurrent.atomic.AtomicLong();
    public static final java.util.concurrent.atomic.AtomicLong SHADOW_MISMATCHES = new java.util.concurrent.atomic.AtomicLong();
    /** Stops sent and stops left out. */
    public static long stopsSent;
    public static long stopsLeftOut;

    private BossMusicStops() {
    }

    private static boolean flag(final String key) {
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + key, "true"));
    }

    /**
     * @param repeat whether a stop was already sent
     * @param fixOn whether this feature is enabled
     * @return whether to actually send the packet
     */
    public static boolean sendStop(final boolean repeat, final boolean fixOn) {
        if (repeat && fixOn) {
            if (SHADOW) { // only count, still send
                SHADOW_CHECKS.incrementAndGet();
                stopsSent++;
                return true;
            }
            stopsLeftOut++;
            return false;
        }
        stopsSent++;
        return true;
    }

}
