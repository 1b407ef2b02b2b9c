package bons.furious.patch.corpse_coo49;

import bons.pure.config.PureConfig;

import de.maxhenkel.corpse.Main;
import de.maxhenkel.corpse.corelib.death.DeathManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The sweeps over the saved death files.
 *
 * <p>Sweeps run one at a time on a single background thread, a sweep already waiting for the same
 * server and age is not queued twice, and sweeps can be limited to one per configured interval.
 */
public final class CorpseSweeps {

    /** On by default. */
    public static volatile boolean workerEnabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.corpseDeathSweepSingleWorker", "true"));

    /** On by default. */
    public static volatile boolean intervalEnabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.corpseDeathSweepInterval", "true"));

    /** Config key of the minimum time between sweeps, in seconds. */
    static final String INTERVAL_KEY = "corpse_death_sweep_interval";

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * With no core threads, an unbounded queue and a maximum of one, at most one thread ever
     * exists. It runs sweeps one at a time in submission order and ends as soon as the queue is
     * empty.
     */
    private static final ThreadPoolExecutor WORKER = new ThreadPoolExecutor(
            0,
            1,
            0L,
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(),
            r -> new Thread(r));

    /** Which server and age still wait in the queue - a sweep of the same one finds nothing to do. */
    private static final Set<Key> QUEUED = new HashSet<>();

    public static long queued, droppedQueued, droppedInterval, acceptedInterval;
    private static volatile boolean workerAnnounced, intervalAnnounced;

    private CorpseSweeps() {}

    public static void submit(ServerLevel level, long maxAge) {
        if (!workerAnnounced) {
            workerAnnounced = true;
            LOGGER.info("Bons and Furious: corpse_death_sweep_single_worker applies "
                    + "(old death files are swept by one background thread, never two at once)");
        }

        // The same server with a different maxAge counts as a separate sweep.
        final Key key = new Key(level.m_7654_(), maxAge);

        synchronized (QUEUED) {
            // A duplicate is dropped only while the earlier sweep is still waiting in the queue.
            if (!QUEUED.add(key)) {
                droppedQueued++;
                return;
            }

            queued++;
        }

        WORKER.execute(() -> {
            // Removed as the sweep starts, not when it ends. A submit arriving during a running
            // sweep is queued again and runs afterwards.
            synchronized (QUEUED) {
                QUEUED.remove(key);
            }

            DeathManager.removeDeathsOlderThan(level, maxAge);
        });
    }

    /** Whether the worker is running a sweep or has one waiting. */
    public static boolean busy() {
        // Both values are snapshots and may change before the caller acts on them.
        return WORKER.getActiveCount() > 0 || !WORKER.getQueue().isEmpty();
    }

    /** The interval in milliseconds, read once on first use. */
    private static final class Interval {
        /**
         * Loaded on the first use of Interval. The default 300 and the range 1 to 86400 are passed
         * to PureConfig; for example, 300 seconds gives 300000 ms.
         */
        static final long MILLIS =
                PureConfig.intValue(CorpseSweeps.INTERVAL_KEY, 300, 1, 86400) * 1000L;
    }

    /**
     * Weak keys let the entry of a server that is no longer referenced be collected.
     */
    private static final Map<Object, Long> LAST = new WeakHashMap<>();

    /**
     * Whether a sweep was dropped for having run too recently on this {@link MinecraftServer}.
     * Never drops a sweep when the configured maximum death age is negative.
     */
    public static boolean dropByInterval(ServerLevel level) {
        // When the maximum age is negative, no time is recorded, so such calls never start a
        // waiting period.
        if (Main.SERVER_CONFIG.maxDeathAge.get() < 0) return false;

        final long interval = Interval.MILLIS;

        if (!intervalAnnounced) {
            intervalAnnounced = true;
            LOGGER.info("Bons and Furious: {} applies (old death files are swept at most once every {} seconds)",
                    INTERVAL_KEY,
                    interval / 1000);
        }

        final long now = System.nanoTime();
        final MinecraftServer server = level.m_7654_();

        synchronized (LAST) {
            final Long last = LAST.get(server);

            // Milliseconds are turned into nanoseconds, e.g. 300000 ms becomes 3e11 ns.
            // Subtracting nanoTime values is valid even if they wrap around.
            if (last != null && now - last < interval * 1_000_000L) {
                droppedInterval++;
                return true;
            }

            // Only accepted sweeps record a time, so dropped calls do not extend the waiting
            // period.
            LAST.put(server, now);
            acceptedInterval++;
        }

        return false;
    }

    /** Compares servers by identity. */
    private record Key(Object server, long maxAge) {

        @Override
        public boolean equals(Object o) {
            return o instanceof Key k
                    && k.server == server
                    && k.maxAge == maxAge;
        }

        @Override
        public int hashCode() {
            // Uses the identity hash to match the identity comparison in equals.
            return System.identityHashCode(server) * 31 + Long.hashCode(maxAge);
        }
    }
}
