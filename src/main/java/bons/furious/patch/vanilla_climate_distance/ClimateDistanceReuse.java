package bons.furious.patch.vanilla_climate_distance;

import com.mojang.logging.LogUtils;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * {@code vanilla_climate_search_distance_reuse}.
 * <p>
 * A climate tree search through a known metric walks the subtrees here, carrying the best distance found so far and
 * reusing each child's own distance instead of asking the metric for it again. Nodes that are neither a leaf nor a
 * subtree are searched as vanilla searches them. The shadow mode runs the vanilla search beside this one and counts
 * every answer it disagrees with.
 */
public final class ClimateDistanceReuse {

    /**
     * On unless the system property is "false" in any letter case. Being volatile, it can be
     * switched off at run time, and the next search then takes the vanilla path.
     */
    public static volatile boolean enabled = !"false"
            .equalsIgnoreCase(System.getProperty("bons_and_furious.vanillaClimateSearchDistanceReuse", "true"));

    /**
     * Read once at class load. With it on, every reused search also runs the vanilla search, so
     * each search costs more, not less.
     */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.vanillaClimateSearchDistanceReuse.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static final Logger LOGGER = LogUtils.getLogger();

    static final String BIOME = "net.minecraft.world.level.biome.";

    static final Class<?> NODE;

    static final Class<?> SUBTREE;

    static final Class<?> LEAF;

    static final Class<?> METRIC;

    static final MethodHandle SEARCH;

    static final MethodHandle CHILDREN;

    static final MethodHandle DISTANCE;

    /** A metric's own distance for a leaf brought in by the fallback. */
    static final MethodHandle METRIC_DISTANCE;

    /**
     * One scratch slot per thread for the best distance a nested walk leaves behind. Sharing one
     * array would mix the results of concurrent searches.
     */
    private static final ThreadLocal<long[]> OUT = ThreadLocal.withInitial(() -> new long[1]);

    /**
     * Lets announce log its line a single time, however many threads search first.
     */
    private static final AtomicBoolean ANNOUNCE = new AtomicBoolean();

    /**
     * The metrics the table knows, as identity keys. The array is only ever replaced whole, so a search reads one
     * snapshot of it.
     */
    private static volatile Object[] known = new Object[0];

    static {
        // Every class and handle is resolved up front. If any is missing, the class fails to load
        // rather than failing part way through a search.
        try {
            NODE = Class.forName(BIOME + "Climate$RTree$Node");
            SUBTREE = Class.forName(BIOME + "Climate$RTree$SubTree");
            LEAF = Class.forName(BIOME + "Climate$RTree$Leaf");
            METRIC = Class.forName(BIOME + "Climate$DistanceMetric");
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            MethodHandles.Lookup privateNode = MethodHandles.privateLookupIn(NODE, lookup);
            // asType erases the private types to Object, so invokeExact call sites must use
            // exactly this Object signature, including the (Object) result cast.
            SEARCH = privateNode.findVirtual(NODE, "m_183370_",
                    MethodType.methodType(LEAF, long[].class, LEAF, METRIC))
                    .asType(MethodType.methodType(Object.class, Object.class, long[].class, Object.class, Object.class));
            CHILDREN = MethodHandles.privateLookupIn(SUBTREE, lookup)
                    .findGetter(SUBTREE, "f_186965_", NODE.arrayType())
                    .asType(MethodType.methodType(Object[].class, Object.class));
            DISTANCE = privateNode.findVirtual(NODE, "m_186959_",
                    MethodType.methodType(long.class, long[].class))
                    .asType(MethodType.methodType(long.class, Object.class, long[].class));
            METRIC_DISTANCE = MethodHandles.privateLookupIn(METRIC, lookup)
                    .findVirtual(METRIC, "m_186809_",
                    MethodType.methodType(long.class, NODE, long[].class))
                    .asType(MethodType.methodType(long.class, Object.class, Object.class, long[].class));
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private ClimateDistanceReuse() {
    }

    /** Records a metric the table may meet, so that searches through it are reused. */
    public static void know(Object metric) {
        // Lock-free path: a metric that is already known returns here.
        Object[] current = known;
        for (Object candidate : current) {
            if (candidate == metric) {
                return;
            }
        }
        // null is never stored, so isKnown(null) stays false and such searches take the vanilla
        // path.
        if (metric == null) {
            return;
        }
        // Scanned again under the lock, because another thread may have added the same metric
        // since the first scan.
        synchronized (ClimateDistanceReuse.class) {
            Object[] latest = known;
            for (Object candidate : latest) {
                if (candidate == metric) {
                    return;
                }
            }
            // At most eight metrics are learnt; any further one is searched as shipped.
            if (latest.length >= 8) {
                return;
            }
            // A new array is published whole, so a reader never sees a half-filled one. Lookups
            // stay a short identity scan of at most eight entries.
            Object[] grown = Arrays.copyOf(latest, latest.length + 1);
            grown[latest.length] = metric;
            known = grown;
        }
    }

    /** How many distinct metrics the table has learnt. */
    public static int knownCount() {
        return known.length;
    }

    static boolean isKnown(Object metric) {
        Object[] current = known;
        for (Object candidate : current) {
            if (candidate == metric) {
                return true;
            }
        }
        return false;
    }

    public static Object search(final Object node, final long[] target, final Object best, final Object metric) {
        try {
            // Only a root whose class is exactly SubTree, searched through a known metric, is
            // walked here. Everything else goes straight to SEARCH.
            if (!enabled || node.getClass() != SUBTREE || !isKnown(metric)) {
                return (Object) SEARCH.invokeExact(node, target, best, metric);
            }
            if (!ANNOUNCE.get()) {
                announce();
            }
            Object found = walkRoot(node, target, best, metric);
            if (SHADOW) {
                shadow(node, target, best, metric, found);
            }
            return found;
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }

    /** Starts the walk from the root with the distance of the leaf the caller already holds, if any. */
    static Object walkRoot(Object root, long[] target, Object best, Object metric) throws Throwable {
        // Without a leaf in hand, the best distance starts at Long.MAX_VALUE, so any child nearer
        // than that is taken.
        long bestDistance = best == null ? Long.MAX_VALUE : (long) DISTANCE.invokeExact(best, target);
        return walk(root, target, best, bestDistance, OUT.get(), metric);
    }

    /** {@code SubTree.search}, reusing its children's distances; the best distance found is left in {@code out[0]}. */
    static Object walk(Object tree, long[] target, Object best, long bestDistance, long[] out, Object metric)
            throws Throwable {
        Object[] children = (Object[]) CHILDREN.invokeExact(tree);
        for (Object child : children) {
            long childDistance = (long) DISTANCE.invokeExact(child, target);
            // A child no nearer than the best distance so far cannot improve on it.
            if (bestDistance <= childDistance) {
                continue;
            }
            Object candidate;
            long candidateDistance;
            Class<?> childClass = child.getClass();
            if (childClass == LEAF) {
                // The leaf's distance was just computed, so it is not asked again.
                candidate = child;
                candidateDistance = childDistance;
            } else if (childClass == SUBTREE) {
                // The nested walk starts from the current best. If nothing beats it, best comes
                // back unchanged with out[0] equal to bestDistance. out[0] is read right away,
                // before a sibling's walk overwrites it.
                candidate = walk(child, target, best, bestDistance, out, metric);
                candidateDistance = candidate == null ? (long) DISTANCE.invokeExact((Object) null, target)
                        : out[0];
            } else {
                // Any other node is searched as vanilla searches it, and its answer is measured by the metric.
                candidate = (Object) SEARCH.invokeExact(child, target, best, metric);
                // When the node answered with itself, its distance is already known, so the metric
                // is asked only about a different leaf.
                candidateDistance = child == candidate ? childDistance
                        : (long) METRIC_DISTANCE.invokeExact(metric, candidate, target);
            }
            // A strict comparison: an equal distance keeps the earlier candidate.
            if (bestDistance > candidateDistance) {
                bestDistance = candidateDistance;
                best = candidate;
            }
        }
        // Written after every nested walk has finished, so the caller reads this level's best, not
        // a child's.
        out[0] = bestDistance;
        return best;
    }

    /** Runs vanilla's own search beside the optimized one and counts any answer the two disagree with. */
    private static void shadow(final Object node, final long[] target, final Object best, final Object metric,
                               Object found) throws Throwable {
        // The answers are compared by identity.
        Object expected = (Object) SEARCH.invokeExact(node, target, best, metric);
        SHADOW_CHECKS.incrementAndGet();
        // Identity comparison: two different leaves at the same distance still count as a
        // mismatch.
        if (expected != found) {
            long mismatches = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 mismatches are logged; the counter keeps counting past them.
            if (mismatches <= 20) {
                LOGGER.warn("Bons and Furious: vanilla_climate_search_distance_reuse shadow mismatch #{}: {} instead of {}",
                        mismatches, found, expected);
            }
        }
    }

    private static void announce() {
        // compareAndSet lets exactly one thread log, even if several saw ANNOUNCE as false.
        if (ANNOUNCE.compareAndSet(false, true)) {
            LOGGER.info("Bons and Furious: vanilla_climate_search_distance_reuse applies (climate tree searches"
                    + " reuse the distances they know){}", SHADOW ? " - shadow verification on" : "");
        }
    }
}
