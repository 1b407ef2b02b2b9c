package bons.furious.patch.konkrete_c49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>Starts Konkrete's volume thread the first time a sound is registered through it -
 * <b>konkrete_volume_thread_lazy_start</b>.</p>
 *
 * <p>The thread is held back instead of started, and started once the first clip is registered.</p>
 */
public final class KonkreteLazyStart {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.konkreteVolumeThreadLazyStart", "true"));

    /**
     * Guarded by the class lock. pending is volatile so that clipRegistered can skip the lock once
     * the thread has started.
     */
    private static java.lang.Thread held;
    private static volatile boolean pending;
    private static volatile boolean announced;

    private KonkreteLazyStart() {}

    /** Starts the thread now, or holds it back until the first registered clip. */
    public static void holdOrStart(final java.lang.Thread thread) {
        // With the patch off, the thread starts at once.
        if (!enabled) {
            thread.start();
            return;
        }
        synchronized (KonkreteLazyStart.class) {
            // A later call replaces an earlier held thread; only the last one held is started
            // here.
            held = thread;
            pending = true;
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: konkrete_volume_thread_lazy_start applies (Konkrete's volume thread starts with the first sound registered through it)");
        }
    }

    /** Starts the held thread the first time a clip is registered. */
    public static void clipRegistered() {
        if (!pending) return;
        final java.lang.Thread t;
        synchronized (KonkreteLazyStart.class) {
            t = held;
            held = null;
            pending = false;
        }
        // A caller that lost the race finds null here, so the held thread is started at most once.
        if (t != null) t.start();
    }
}
