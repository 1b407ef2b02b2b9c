package bons.furious.patch.flat_cache_columns;

import bons.pure.terrain.DensityAudit;

import com.google.common.collect.MapMaker;
import com.mojang.logging.LogUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.core.Holder;
import net.minecraft.util.CubicSpline;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseRouter;

import org.slf4j.Logger;

/**
 * Remembers, per chunk, the values of {@code flat_cache} markers whose wrapped function reads x and z alone, for columns outside
 * the chunk's grid. Which caches qualify is decided once per noise router by reading its density tree: a cache gets a table only if
 * its wrapped function does not depend on y, passes {@link DensityAudit}'s check and holds no {@code interpolated} or
 * {@code cache_all_in_cell} marker.
 *
 * <p>{@code -Dbons_and_furious.flatCacheColumns.verify=true} compares every column asked through {@link Table#compare()} with the
 * original evaluation; {@code .metrics=true} only counts. Otherwise the first 256 such columns of a world and then one in 4096 per
 * table are compared. A difference switches the table off for its whole world.
 *
 * <p>{@code -Dbons_and_furious.flatCacheColumns=false} disables it.
 */
public final class OutsideColumns {

    /** Implemented by the noise chunk. */
    public interface Chunk {
        /**
         * The judgement of this chunk's noise router, or null when there is none.
         */
        World bons$outsideWorld();

        boolean bons$outsideWrapping();

        /**
         * Whether this chunk has decided on its world yet; until then no table is handed out.
         */
        boolean bons$outsideDecided();

        /**
         * How many cells the chunk has; one or fewer gives a table of 8 slots, more a table of 64.
         */
        int bons$outsideCells();
    }

    public interface Flat {
        void bons$origin(Object origin);
    }

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Only "false", in any case, switches this off; any other value keeps it on.
     */
    public static final boolean ACTIVE =
        !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.flatCacheColumns", "true"));

    /**
     * True only for "true", in any case; unset means false.
     */
    static final boolean VERIFY = Boolean.getBoolean("bons_and_furious.flatCacheColumns.verify");

    // Verification counts too; the totals are printed when the game closes.
    static final boolean METRICS = VERIFY || Boolean.getBoolean("bons_and_furious.flatCacheColumns.metrics");

    public static final LongAdder SERVED = new LongAdder();
    public static final LongAdder COMPUTED = new LongAdder();
    public static final LongAdder UNTABLED = new LongAdder();
    public static final LongAdder COMPARED = new LongAdder();
    public static final LongAdder MISMATCHED = new LongAdder();
    public static final LongAdder TABLES = new LongAdder();
    // A cache that was given no table, because its function is not known to be a pure function of x and z, or because it holds a cell
    // marker.
    public static final LongAdder KEPT = new LongAdder();
    public static final LongAdder UNLINKED = new LongAdder();

    private OutsideColumns() {
    }

    public static String summary() {
        return "Bons and Furious vanilla_flat_cache_outside_columns: served " + SERVED.sum() + ", computed " + COMPUTED.sum()
            + ", without a table " + UNTABLED.sum() + ", tables " + TABLES.sum()
            + ", flat caches left alone because their function reads y or is not known " + KEPT.sum()
            + ", without a known marker " + UNLINKED.sum()
            + ", compared " + COMPARED.sum() + ", differences " + MISMATCHED.sum();
    }

    /** Throws any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    public static <T extends Throwable> RuntimeException rethrow(final Throwable e) throws T {
        // Erasure makes the cast unchecked, so a checked throwable passes undeclared. Returning
        // RuntimeException lets a caller write throw rethrow(e).
        throw (T) e;
    }

    static {
        if (METRICS) {
            // Printed to standard output, and only when counting is on.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println(summary()), "Bons and Furious flat cache summary"));
        }
    }

    private static final String DFS = "net.minecraft.world.level.levelgen.DensityFunctions$";
    private static final String MARKER = DFS + "Marker";

    // Columns of a world compared before the checks thin to one in 4096 per table.
    private static final int CANARY = 256;

    // One judgement per noise router. The thread-local in front of it remembers the router asked for last and its world, sparing a
    // map lookup when the same router is asked for again.
    private static final ConcurrentMap<NoiseRouter, World> WORLDS = new MapMaker().weakKeys().concurrencyLevel(8).makeMap();
    private static final ThreadLocal<Object[]> LAST = ThreadLocal.withInitial(() -> new Object[2]);

    /**
     * The judgement of the flat caches behind the router, made once per router; null when switched off, or when the world keeps the
     * original code.
     */
    public static World world(final NoiseRouter router) {
        if (!ACTIVE || router == null) return null;
        final Object[] last = LAST.get();
        World world = null;
        // Both entries are weak, so this thread-local keeps neither the router nor its judgement
        // alive. A cleared world reference falls through to the map.
        if (last[0] instanceof WeakReference<?> cached && cached.get() == router) {
            world = (World) ((WeakReference<?>) last[1]).get();
        }
        if (world == null) {
            world = WORLDS.get(router);
            if (world == null) {
                final World fresh = new World(router);
                // Two threads may both build a judgement; only the one stored first is used by
                // everyone.
                final World raced = WORLDS.putIfAbsent(router, fresh);
                world = raced != null ? raced : fresh;
                // Only the thread whose judgement was stored announces it.
                if (raced == null) fresh.announce();
            }
            last[0] = new WeakReference<>(router);
            last[1] = new WeakReference<>(world);
        }
        // ok can be cleared later by differs, after which this returns null for the same router.
        return world.ok ? world : null;
    }

    /** Whether one world generator's flat caches were judged remembable. */
    public static final class World {
        /**
         * Volatile, so one thread switching the world off is seen by the others.
         */
        volatile boolean ok;
        // Comparisons still forced before they thin out.
        volatile int canary = CANARY;

        // The flat_cache markers of this world that were accepted, by identity.
        private final IdentityHashMap<Object, Boolean> tabled;
        private final String refusal;
        // The caches left to the original code because their function is not known to read x and z alone, or because a cell marker
        // sits under them.
        private final int kept;

        World(final NoiseRouter router) {
            this.tabled = new IdentityHashMap<>();
            // The audit counts the refused caches into this.
            final int[] keptCount = {0};
            String reason;
            try {
                reason = audit(router, tabled, keptCount);
            } catch (final Throwable failure) {
                reason = "check failed: " + failure;
            }
            // On refusal any markers gathered before the failure are dropped, so a half-finished
            // audit never hands out tables.
            if (reason != null) tabled.clear();
            this.refusal = reason;
            this.kept = keptCount[0];
            // A router that was not refused still stays off when none of its flat caches was
            // accepted.
            this.ok = reason == null && !tabled.isEmpty();
        }

        /** Logs the judgement in one line; nothing when the router has no flat caches. */
        void announce() {
            if (refusal != null) {
                LOGGER.info("Bons and Furious: vanilla_flat_cache_outside_columns keeps the original code for one world generator ({})", refusal);
            } else if (!tabled.isEmpty()) {
                LOGGER.info("Bons and Furious: vanilla_flat_cache_outside_columns remembers columns outside the grid for one world"
                    + " generator: {} of its {} flat caches read x and z alone{}",
                    tabled.size(), tabled.size() + kept,
                    kept == 0 ? "" : "; the other " + kept + " read y or hold a cell marker and keep the original code");
            } else if (kept > 0) {
                LOGGER.info("Bons and Furious: vanilla_flat_cache_outside_columns keeps the original code for one world generator"
                    + " (none of its {} flat caches reads x and z alone)", kept);
            }
        }

        public boolean ok() {
            return ok;
        }

        /** Whether this flat node was judged to read x and z alone and hold no cell marker. */
        boolean tables(final Object node) {
            return tabled.containsKey(node);
        }

        /** Switches this world off, logging only the first difference. */
        void differs(final double original, final double remembered, final int x, final int z) {
            if (!ok) return;
            ok = false;
            LOGGER.warn("Bons and Furious: vanilla_flat_cache_outside_columns switched off for one world generator: a remembered column"
                + " differed from the original evaluation at {},{} ({} vs {})", x, z, original, remembered);
        }
    }

    /**
     * Collects into {@code tabled} the flat_cache markers reachable from the router whose wrapped function does not depend on the
     * position beyond x and z, passes the walk's check and holds no cell marker; the others are counted into {@code refused[0]}.
     * Returns the reason the whole router is refused, or null.
     */
    static String audit(final NoiseRouter router, final IdentityHashMap<Object, Boolean> tabled, final int[] refused) throws ReflectiveOperationException {
        final List<Object> fields = new ArrayList<>();
        for (final Field field : DensityAudit.fields(router.getClass())) {
            final Object value = field.get(router);
            if (value instanceof DensityFunction) fields.add(value);
        }
        // A router with no density function fields is refused outright.
        if (fields.isEmpty()) return "the noise router holds no density function";
        final String refusal = DensityAudit.refusal(fields.toArray());
        if (refusal != null) return refusal;

        final DensityAudit.Walk dependence = new DensityAudit.Walk();
        final IdentityHashMap<Object, Boolean> seen = new IdentityHashMap<>();
        final ArrayDeque<Object> open = new ArrayDeque<>(fields);
        while (!open.isEmpty()) {
            final Object node = open.poll();
            // Identity keeps a shared subtree from being walked twice and ends cycles. Nodes that
            // are equal but distinct are each walked.
            if (seen.put(node, Boolean.TRUE) != null) continue;
            // The marker is matched by class name. Its kind is the name of its first enum field,
            // and a marker with no enum field matches neither kind.
            if (node.getClass().getName().equals(MARKER) && "FlatCache".equals(markerType(node))) {
                final Object wrapped = markerWrapped(node);
                if (wrapped == null) return "a flat_cache marker without a function";
                if (dependence.dependency(wrapped) != 0 || !dependence.clean(wrapped) || cellMarker(wrapped) != null) {
                    refused[0]++;
                } else {
                    tabled.put(node, Boolean.TRUE);
                }
            }
            // Children of an accepted or refused flat cache are still walked, so flat caches
            // nested under it are judged on their own.
            children(node, open);
        }
        return null;
    }

    /**
     * The type of the first {@code interpolated} or {@code cache_all_in_cell} marker under the given node, or null.
     */
    private static String cellMarker(final Object root) throws ReflectiveOperationException {
        final IdentityHashMap<Object, Boolean> seen = new IdentityHashMap<>();
        final ArrayDeque<Object> open = new ArrayDeque<>();
        open.add(root);
        while (!open.isEmpty()) {
            final Object node = open.poll();
            if (seen.put(node, Boolean.TRUE) != null) continue;
            if (node.getClass().getName().equals(MARKER)) {
                final String type = markerType(node);
                if ("Interpolated".equals(type) || "CacheAllInCell".equals(type)) return type;
            }
            children(node, open);
        }
        return null;
    }

    private static String markerType(final Object marker) throws ReflectiveOperationException {
        for (final Field field : DensityAudit.fields(marker.getClass())) {
            final Object value = field.get(marker);
            if (value instanceof Enum<?> type) return type.name();
        }
        return null;
    }

    private static Object markerWrapped(final Object marker) throws ReflectiveOperationException {
        for (final Field field : DensityAudit.fields(marker.getClass())) {
            final Object value = field.get(marker);
            if (value instanceof DensityFunction) return value;
        }
        return null;
    }

    private static void children(final Object node, final ArrayDeque<Object> open) throws ReflectiveOperationException {
        for (final Field field : DensityAudit.fields(node.getClass())) {
            // Primitive fields are skipped because they are never children.
            if (field.getType().isPrimitive()) continue;
            add(open, field.get(node));
        }
    }

    private static void add(final ArrayDeque<Object> open, final Object value) {
        if (value == null) return;
        if (value instanceof DensityFunction || value instanceof CubicSpline) {
            open.add(value);
        } else if (value instanceof Holder<?> holder) {
            // A holder is followed only when m_203334_ returns a density function.
            final Object target = holder.m_203334_();
            if (target instanceof DensityFunction) open.add(target);
        } else if (value instanceof List<?> list) {
            // Nested lists are flattened, so elements at any depth are queued.
            for (final Object element : list) add(open, element);
        } else if (value.getClass().getName().equals(DFS + "Spline$Coordinate")) {
            // A spline coordinate is walked through its fields like a density function.
            open.add(value);
        }
    }

    /**
     * The remembered columns of one flat cache in one chunk: open-addressed slots, each holding one column at a time.
     */
    public static final class Table {
        /**
         * NONE has empty arrays and no world. Callers must test for it by identity before calling
         * slot, has or compare.
         */
        public static final Table NONE = new Table(null, 0);

        public final World world;

        // Slot count is a power of two; a collision overwrites the slot.
        private final int mask;
        private final int[] xs;
        private final int[] zs;
        private final double[] values;
        private long used;
        // Columns asked about after the canary ran out; one in 4096 of them is compared.
        private int served;

        Table(final World world, final int slots) {
            this.world = world;
            // slots must be a power of two for the mask to cover every slot.
            this.mask = slots - 1;
            this.xs = new int[slots];
            this.zs = new int[slots];
            this.values = new double[slots];
        }

        public int slot(final int x, final int z) {
            // The products wrap on overflow, and the shift folds high bits into the low bits the
            // mask keeps. For example, slot(1, 0) gives 0x9E3779B1 ^ 0x13C6E, whose low bits are
            // 0xDF, so it lands in slot 7 of 8 or slot 31 of 64.
            int h = x * 0x9E3779B1 + z * 0x85EBCA6B;
            h ^= h >>> 15;
            return h & this.mask;
        }

        public boolean has(final int slot, final int x, final int z) {
            // The used bits live in one long, so a slot must stay below 64; a larger table would
            // wrap the shift in put and mix up slots. The 8 and 64 slot sizes both fit.
            return (this.used >>> slot & 1L) != 0 && this.xs[slot] == x && this.zs[slot] == z;
        }

        public double value(final int slot) {
            return this.values[slot];
        }

        public void put(final int slot, final int x, final int z, final double value) {
            this.xs[slot] = x;
            this.zs[slot] = z;
            this.values[slot] = value;
            this.used |= 1L << slot;
        }

        /** Whether this column should also be computed to see that the table is right. */
        public boolean compare() {
            if (VERIFY) return true;
            // The canary is shared by every table of the world, so the first 256 compared columns
            // are spread across all of its caches.
            if (this.world.canary > 0) {
                this.world.canary--;
                return true;
            }
            // Counts per table, not per world. 2^32 is a multiple of 4096, so the int still hits
            // every 4096th call after it wraps.
            return (++this.served & 0xFFF) == 0;
        }
    }

    /**
     * The table for one flat cache to remember its columns in, {@link Table#NONE} when the cache keeps the original code, or null
     * when the chunk has not decided on its world yet. {@code marked} says whether the cache's marker is known, and {@code xzOnly}
     * whether the cache was judged to read x and z alone.
     */
    public static Table table(final Object chunk, final boolean ready, final boolean marked, final boolean xzOnly) {
        // NONE means keep the original code for good; null below means ask again once the chunk
        // has decided.
        if (!ACTIVE || !ready || !(chunk instanceof Chunk c)) return Table.NONE;
        // Not decided yet.
        if (!c.bons$outsideDecided()) return null;
        final World world = c.bons$outsideWorld();
        if (world == null || !world.ok) return Table.NONE;
        if (!marked) {
            // A cache whose marker is not known keeps the original code.
            if (METRICS) UNLINKED.increment();
            if (!unlinkedSaid) {
                unlinkedSaid = true;
                LOGGER.info("Bons and Furious: vanilla_flat_cache_outside_columns keeps the original code for flat caches whose marker"
                    + " is not known (another mod maps flat_cache markers itself)");
            }
            return Table.NONE;
        }
        if (!xzOnly) {
            if (METRICS) KEPT.increment();
            return Table.NONE;
        }
        if (METRICS) TABLES.increment();
        // For example, a chunk of one cell gets 8 slots, and one of two or more cells gets 64.
        return new Table(world, c.bons$outsideCells() <= 1 ? 8 : 64);
    }

    private static volatile boolean unlinkedSaid;
    private static volatile boolean noRouterSaid;

    /**
     * Whether the chunk's world gave this flat node a table.
     */
    public static boolean tabled(final Object chunk, final Object node) {
        if (chunk instanceof Chunk c) {
            final World world = c.bons$outsideWorld();
            // This does not look at ok, so it still answers true for a world switched off by a
            // difference.
            return world != null && world.tables(node);
        }
        return false;
    }

    /**
     * Logs once that another mod changed the call in NoiseChunk's constructor that this relies on.
     */
    public static void noBracket() {
        if (!ACTIVE || noRouterSaid) return;
        noRouterSaid = true;
        LOGGER.info("Bons and Furious: vanilla_flat_cache_outside_columns keeps the original code: another mod changes the call that"
            + " wraps the noise router in NoiseChunk's constructor");
    }

    public static void countServed() {
        if (METRICS) SERVED.increment();
    }

    public static void countComputed() {
        if (METRICS) COMPUTED.increment();
    }

    public static void countUntabled() {
        if (METRICS) UNTABLED.increment();
    }

    /** Verifies a column of a table and returns the corresponding original. */
    public static double compared(final Table table, final double remembered, final double original, final int x, final int z) {
        if (METRICS) COMPARED.increment();
        // Raw bits are compared so that 0.0 against -0.0 counts as a difference, and an identical
        // NaN does not; with == it would be the other way round for both.
        if (Double.doubleToRawLongBits(remembered) != Double.doubleToRawLongBits(original)) {
            // This is counted whether or not METRICS is set.
            MISMATCHED.increment();
            table.world.differs(original, remembered, x, z);
        }
        // Always the computed value.
        return original;
    }
}
