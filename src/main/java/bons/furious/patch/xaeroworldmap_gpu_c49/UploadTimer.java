package bons.furious.patch.xaeroworldmap_gpu_c49;

import java.nio.IntBuffer;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL33;
import org.lwjgl.opengl.GLCapabilities;

import xaero.map.graphics.TextureUploadBenchmark;

/**
 * Times World Map's tile upload benchmark with GPU timestamp query pairs instead of
 * {@code glFinish}; finished pairs are replayed into the benchmark by {@link #poll}.
 */
public final class UploadTimer {

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.xaeroworldmapUploadBenchmarkAsync", "true"));

    /** Pending query pairs, a ring buffer starting at {@link #head}. */
    private static int[] pendStart = new int[64];
    private static int[] pendEnd = new int[64];
    private static int[] pendType = new int[64];
    private static TextureUploadBenchmark[] pendBench = new TextureUploadBenchmark[64];
    private static int head;
    private static int size;

    /**
     * 0 means no start timestamp is pending; glGenQueries never returns 0 as a query name.
     */
    private static int startQuery;
    private static boolean announced;

    /** True while {@link #poll} replays a measured upload into the benchmark. */
    private static boolean replaying;
    /** The measured GPU time of the upload being replayed, as nanoseconds. */
    private static int replayNanos;

    /** 0 = not checked yet, 1 = usable, 2 = driver lacks the query functions. */
    private static int usable;

    /** Diagnostics. */
    public static long timed;
    public static long replayed;
    /** Pairs whose benchmark type was already finished when they resolved. */
    public static long dropped;
    public static long finishes;

    /** How many query ids are generated at once. */
    private static final int DRAIN = 64;

    private static final IntBuffer GEN = BufferUtils.createIntBuffer(DRAIN);

    private UploadTimer() {}

    /** Whether the feature is on and the driver provides the query functions it needs. */
    public static boolean active() {
        if (!enabled) return false;
        // The capability check runs once, and only after the feature is enabled.
        if (usable == 0) {
            boolean ok;
            try {
                final GLCapabilities caps = GL.getCapabilities();
                ok = caps.glQueryCounter != 0L
                    && caps.glGetQueryObjecti64v != 0L
                    && caps.glGetQueryObjectiv != 0L
                    && caps.glGenQueries != 0L;
            } catch (final RuntimeException ignored) {
                ok = false;
            }
            usable = ok ? 1 : 2;
        }
        return usable == 1;
    }

    public static boolean replaying() {
        return replaying;
    }

    /** The measured GPU upload time in nanoseconds of the pair being replayed. */
    public static int replayNanos() {
        return replayNanos;
    }

    /** A query object id, from the pool when one is free, else freshly generated. */
    private static int query() {
        // An empty pool is refilled with 64 ids from a single glGenQueries call; free is made at
        // least 64 long first.
        if (freeCount == 0) {
            GEN.clear();
            GL15.glGenQueries(GEN);
            if (free.length < DRAIN) free = new int[DRAIN];
            for (int i = 0; i < DRAIN; ++i) free[freeCount++] = GEN.get(i);
        }
        return free[--freeCount];
    }

    private static int[] free = new int[0];
    private static int freeCount;

    private static void recycle(final int id) {
        // recycle only receives ids that came from query, which has already made free at least 64
        // long, so doubling never starts from zero.
        if (freeCount == free.length) free = Arrays.copyOf(free, free.length * 2);
        free[freeCount++] = id;
    }

    /** Issues the start timestamp of a pair. */
    public static void start() {
        startQuery = query();
        GL33.glQueryCounter(startQuery, GL33.GL_TIMESTAMP);
    }

    /** Issues the end timestamp and queues the pair with its benchmark and type. */
    public static void end(final TextureUploadBenchmark bench, final int type) {
        // An end without a start queues nothing, so every queued pair has both timestamps.
        if (startQuery == 0) return;
        final int endQuery = query();
        GL33.glQueryCounter(endQuery, GL33.GL_TIMESTAMP);
        // The ring is full; grow unrolls it in order before the new slot is computed.
        if (size == pendEnd.length) grow();
        final int slot = (head + size) % pendEnd.length;
        pendStart[slot] = startQuery;
        pendEnd[slot] = endQuery;
        pendType[slot] = type;
        pendBench[slot] = bench;
        ++size;
        // Cleared so a second end without a new start is ignored.
        startQuery = 0;
        ++timed;
        if (!announced) announce();
    }

    private static void grow() {
        final int cap = pendEnd.length;
        final int[] s2 = new int[cap * 2];
        final int[] e2 = new int[cap * 2];
        final int[] t2 = new int[cap * 2];
        final TextureUploadBenchmark[] b2 = new TextureUploadBenchmark[cap * 2];
        // Copies the pairs oldest first into 0..size-1, so head resets to 0 and the next free slot
        // is size.
        for (int i = 0; i < size; ++i) {
            final int from = (head + i) % cap;
            s2[i] = pendStart[from];
            e2[i] = pendEnd[from];
            t2[i] = pendType[from];
            b2[i] = pendBench[from];
        }
        pendStart = s2;
        pendEnd = e2;
        pendType = t2;
        pendBench = b2;
        head = 0;
    }

    /**
     * Resolves pending pairs in order until one is not yet available, replaying each measured
     * time into its benchmark unless that type is already finished.
     */
    public static void poll() {
        while (size > 0) {
            final int h = head;
            // Pairs resolve in issue order, so polling stops at the first unavailable end query
            // instead of blocking on it.
            if (GL15.glGetQueryObjecti(pendEnd[h], GL15.GL_QUERY_RESULT_AVAILABLE) == 0) return;
            // GL_TIMESTAMP values are in nanoseconds, so the difference is the GPU time between
            // the two counters.
            final long delta =
                GL33.glGetQueryObjecti64(pendEnd[h], GL15.GL_QUERY_RESULT)
                    - GL33.glGetQueryObjecti64(pendStart[h], GL15.GL_QUERY_RESULT);
            final TextureUploadBenchmark bench = pendBench[h];
            final int type = pendType[h];
            // The ids are pooled and the slot is freed before post runs, so an exception thrown
            // from post still leaves the ring consistent.
            recycle(pendStart[h]);
            recycle(pendEnd[h]);
            pendBench[h] = null;
            head = (head + 1) % pendEnd.length;
            --size;
            if (bench.isFinished(type)) {
                ++dropped;
                continue;
            }
            // Clamped to 0..Integer.MAX_VALUE, about 2.1 s; a negative difference becomes 0.
            replayNanos = (int) Math.max(0L, Math.min((long) Integer.MAX_VALUE, delta));
            // The flag is true only during post, so code reached from it can read replayNanos; the
            // finally block resets it even when post throws.
            replaying = true;
            try {
                bench.post(type);
            } finally {
                replaying = false;
            }
            ++replayed;
        }
    }

    private static void announce() {
        announced = true;
        LogManager.getLogger("Bons and Furious")
            .info("Bons and Furious: xaeroworldmap_upload_benchmark_async applies (World Map times"
                + " its first tile uploads with GPU timestamp queries instead of glFinish)");
    }
}
