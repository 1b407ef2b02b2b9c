/*
 * Narrows the terms that an enhanced Beardifier sums at each queried position to those whose
 * terrain-adaptation kernel can reach it. density intercepts every call, builds or reuses a Plan
 * keyed by the identity of the data's two iterators, and asks select to fill two reusable Views
 * for the position. It then runs the wrapped operation with those Views swapped in as the data's
 * iterators. plan reads every term once, derives an inclusive influence box for each, and falls
 * back to an unfiltered plan when anything is unfamiliar. buildColumn caches, per x/z column,
 * which terms overlap it and the y range they cover together.
 */
package bons.furious.patch.integratedapi_c49;

import com.craisinlord.integrated_api.world.terrainadaptation.CustomAdaptation;
import com.craisinlord.integrated_api.world.terrainadaptation.EnhancedTerrainAdaptation;
import com.craisinlord.integrated_api.world.terrainadaptation.LargeCarvedTopNoBeardAdaptation;
import com.craisinlord.integrated_api.world.terrainadaptation.NoneAdaptation;
import com.craisinlord.integrated_api.world.terrainadaptation.SmallCarvedTopNoBeardAdaptation;
import com.craisinlord.integrated_api.world.terrainadaptation.TerrainAdaptationDirection;
import com.craisinlord.integrated_api.world.terrainadaptation.beardifier.EnhancedBeardifierData;
import com.craisinlord.integrated_api.world.terrainadaptation.beardifier.EnhancedBeardifierRigid;
import com.craisinlord.integrated_api.world.terrainadaptation.beardifier.EnhancedJigsawJunction;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import it.unimi.dsi.fastutil.objects.ObjectListIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.pools.JigsawJunction;

import org.slf4j.Logger;

/**
 * Lets Integrated API's enhanced Beardifier walk only the rigid pieces and jigsaw junctions whose
 * terrain-adaptation kernel can reach the queried position.
 *
 * <p>A plan reads both term lists once, derives each term's influence box from its bounding box or
 * junction position and its kernel size, and caches per-column index sets. An unknown term or
 * adaptation class, a partly walked iterator, a census that is not armed, or any failure keeps the
 * full lists. Turn it off with {@code -Dbons_and_furious.integratedapiBeardifierInfluenceBounds=false};
 * {@code -Dbons_and_furious.integratedapiBeardifierInfluenceBounds.shadow=true} computes every density
 * on both the full lists and the views and logs differences.
 */
public final class IapiBounds {
    private IapiBounds() {
    }

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Off with {@code -Dbons_and_furious.integratedapiBeardifierInfluenceBounds=false}. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.integratedapiBeardifierInfluenceBounds", "true"));
    /** Compute each density on both the full lists and the views and compare them. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.integratedapiBeardifierInfluenceBounds.shadow");
    /** Shadow verifications run. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    /** Shadow verifications that disagreed. */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    /** Beardifiers planned. */
    public static final AtomicLong PLANNED = new AtomicLong();
    /** Beardifiers that could not be planned and kept the full lists. */
    public static final AtomicLong UNFILTERED = new AtomicLong();

    /**
     * One-time log guards: announced for the first successful plan, warnedUnfiltered for the first
     * fallback that has a reason.
     */
    private static volatile boolean announced, warnedUnfiltered;

    /** Carries the Beardifier data's plan and its reusable views. */
    public interface Holder {
        /**
         * Returns the cached plan, or null before the first density call on this data.
         */
        Plan bons$iapiPlan();

        void bons$iapiSetPlan(final Plan plan);

        /** The reusable view over the enhanced rigid list. */
        View bons$iapiRigidView();

        /** The reusable view over the enhanced junction list. */
        View bons$iapiJunctionView();
    }

    /** The terms read from one pair of iterators, their influence boxes and the per-column index sets. */
    public static final class Plan {
        /**
         * The exact iterator objects the plan was read from; density compares them by identity to
         * decide whether to plan again.
         */
        final ObjectListIterator<?> rigidIt, junctionIt;
        /**
         * When true the term arrays are empty and density always calls the wrapped operation
         * unchanged.
         */
        final boolean unfiltered;
        final Object[] rigids, junctions;
        /**
         * Inclusive per-term influence boxes, r for rigids and j for junctions; an entry with x0
         * greater than x1 marks a term that reaches nothing, and its y and z bounds are left at
         * zero.
         */
        final int[] rx0, rx1, ry0, ry1, rz0, rz1, jx0, jx1, jy0, jy1, jz0, jz1;
        /**
         * A 256-slot column cache addressed by the low four bits of x and z; colX and colZ record
         * which exact column a slot holds, so two columns sharing a slot overwrite each other.
         */
        final int[] colX = new int[256], colZ = new int[256];
        /**
         * The lowest and highest y among the terms kept for each cached column, which lets select
         * skip the per-term loop at once.
         */
        final int[] colRLo = new int[256], colRHi = new int[256], colJLo = new int[256], colJHi = new int[256];
        final boolean[] colBuilt = new boolean[256];
        final int[][] colR = new int[256][], colJ = new int[256][];

        Plan(ObjectListIterator<?> rigidIt, ObjectListIterator<?> junctionIt, boolean unfiltered,
             Object[] rigids, Object[] junctions) {
            this.rigidIt = rigidIt;
            this.junctionIt = junctionIt;
            this.unfiltered = unfiltered;
            this.rigids = rigids;
            this.junctions = junctions;
            final var rn = rigids.length;
            final var jn = junctions.length;
            rx0 = new int[rn];
            rx1 = new int[rn];
            ry0 = new int[rn];
            ry1 = new int[rn];
            rz0 = new int[rn];
            rz1 = new int[rn];
            jx0 = new int[jn];
            jx1 = new int[jn];
            jy0 = new int[jn];
            jy1 = new int[jn];
            jz0 = new int[jn];
            jz1 = new int[jn];
        }
    }

    private static final Object[] NO_TERMS = new Object[0];

    /**
     * Wraps the enhanced Beardifier's density; once planned, runs it on views that hold only the
     * terms able to reach the queried position.
     */
    public static double density(final Object beardifier, final DensityFunction.FunctionContext context,
                                 final double density, final EnhancedBeardifierData data,
                                 final Operation<Double> operation) {
        // Only the case where the data is the same object as the Beardifier is filtered; any other
        // call goes straight to the operation.
        if (!enabled || data != beardifier) return operation.call(context, density, data);
        // Negative zero, caught through its raw bits, and NaN densities also bypass filtering and
        // reach the operation untouched.
        if (!(data instanceof Holder holder) || Double.doubleToRawLongBits(density) == Long.MIN_VALUE
                || density != density)
            return operation.call(context, density, data);
        final var rigidIt = data.getEnhancedRigidIterator();
        final var junctionIt = data.getEnhancedJunctionIterator();
        var plan = holder.bons$iapiPlan();
        // A new iterator pair on the data means new terms, so the cached plan is only reused while
        // both identities match.
        if (plan == null || plan.rigidIt != rigidIt || plan.junctionIt != junctionIt) {
            plan = plan(rigidIt, junctionIt);
            holder.bons$iapiSetPlan(plan);
        }
        if (plan.unfiltered) return operation.call(context, density, data);
        // With no terms the incoming density comes back unchanged; with at most two the full lists are walked.
        if (plan.rigids.length == 0 && plan.junctions.length == 0 && !SHADOW) return density;
        if (plan.rigids.length + plan.junctions.length <= 2 && !SHADOW)
            return operation.call(context, density, data);
        final var x = context.m_207115_();
        final var y = context.m_207114_();
        final var z = context.m_207113_();
        final var rigidView = holder.bons$iapiRigidView();
        final var junctionView = holder.bons$iapiJunctionView();
        select(plan, x, y, z, rigidView, junctionView);
        // In shadow mode the full-list result is always the one returned, so the views are
        // computed only to compare them, and at most 20 mismatches are logged.
        if (SHADOW) {
            final double full = operation.call(context, density, data);
            final var filtered = rigidView.size == 0 && junctionView.size == 0 ? density
                    : withViews(context, density, data, rigidIt, junctionIt, rigidView, junctionView, operation);
            SHADOW_CHECKS.incrementAndGet();
            // The comparison uses raw bits, so results that differ only in sign of zero or in NaN
            // payload count as mismatches.
            if (Double.doubleToRawLongBits(full) != Double.doubleToRawLongBits(filtered)
                    && SHADOW_MISMATCHES.incrementAndGet() <= 20)
                LOGGER.warn("Bons and Furious: integratedapi_beardifier_influence_bounds shadow mismatch at {},{},{}: {} on the full lists, {} on the views ({} of {} rigids, {} of {} junctions)",
                        x, y, z, full, filtered, rigidView.size, plan.rigids.length, junctionView.size, plan.junctions.length);
            return full;
        }
        // With both views empty no term can reach this position, so the incoming density is
        // returned without calling the operation.
        if (rigidView.size == 0 && junctionView.size == 0) return density;
        return withViews(context, density, data, rigidIt, junctionIt, rigidView, junctionView, operation);
    }

    private static double withViews(final DensityFunction.FunctionContext context, final double density,
                                    final EnhancedBeardifierData data, final ObjectListIterator rigidIt,
                                    final ObjectListIterator junctionIt, final View rigidView,
                                    final View junctionView, final Operation<Double> operation) {
        // Both views are rewound before they are installed, because select leaves pos at zero but
        // a previous walk may have advanced it.
        rigidView.pos = 0;
        junctionView.pos = 0;
        data.setEnhancedRigidIterator((ObjectListIterator) rigidView);
        data.setEnhancedJunctionIterator((ObjectListIterator) junctionView);
        try {
            return operation.call(context, density, data);
        } finally {
            data.setEnhancedRigidIterator(rigidIt);
            data.setEnhancedJunctionIterator(junctionIt);
        }
    }

    /** Reads fresh iterators into a plan; never throws - a failure returns the unfiltered plan. */
    static Plan plan(final ObjectListIterator<?> rigidIt, final ObjectListIterator<?> junctionIt) {
        PLANNED.incrementAndGet();
        try {
            // An empty census string means armed, and census returns null for it; any other text
            // is the reason logged before standing down.
            final var refused = census();
            if (refused != null) return unfiltered(rigidIt, junctionIt,
                    "the Beardifier census of worldgen_empty_beardifier_marker stands down or is missing: " + refused);
            // Only iterators that have not been walked yet are read in full and rewound.
            if (rigidIt == null || junctionIt == null || rigidIt.hasPrevious() || junctionIt.hasPrevious())
                return unfiltered(rigidIt, junctionIt, null);
            final var rigidList = new ArrayList<>();
            final var junctionList = new ArrayList<>();
            try {
                while (rigidIt.hasNext()) rigidList.add(rigidIt.next());
                while (junctionIt.hasNext()) junctionList.add(junctionIt.next());
            } finally {
                // The rewind runs in finally so that the data's iterators are back at their start
                // for the operation even when reading fails partway.
                rigidIt.back(Integer.MAX_VALUE);
                junctionIt.back(Integer.MAX_VALUE);
            }
            final var plan = new Plan(rigidIt, junctionIt, false,
                    rigidList.isEmpty() ? NO_TERMS : rigidList.toArray(),
                    junctionList.isEmpty() ? NO_TERMS : junctionList.toArray());
            for (var i = 0; i < plan.rigids.length; i++) {
                // The class must match exactly, so a subclass of the rigid type, whose behaviour
                // the bounds may not cover, also forces the full lists.
                if (!(plan.rigids[i] instanceof final EnhancedBeardifierRigid rigid)
                        || rigid.getClass() != EnhancedBeardifierRigid.class)
                    return unfiltered(rigidIt, junctionIt, null);
                final var bb = rigid.pieceBoundingBox();
                final var adaptation = rigid.pieceTerrainAdaptation();
                if (bb == null || bb.getClass() != BoundingBox.class || !known(adaptation))
                    return unfiltered(rigidIt, junctionIt, null);
                // None adaptations get the empty x span and so are never selected.
                if (adaptation instanceof NoneAdaptation) {
                    plan.rx0[i] = 1;
                    plan.rx1[i] = 0; // empty x span
                    continue;
                }
                final var kernelSize = adaptation.getKernelSize();
                // How far the kernel reaches past the bounding box.
                final var e = kernelSize - 1 - kernelSize / 2;
                if (e < 0) { // no reach: empty x span
                    plan.rx0[i] = 1;
                    plan.rx1[i] = 0;
                } else {
                    // Each bound is widened by e on both sides, on all three axes.
                    plan.rx0[i] = bb.m_162395_() - e;
                    plan.rx1[i] = bb.m_162399_() + e;
                    plan.ry0[i] = bb.m_162396_() - e;
                    plan.ry1[i] = bb.m_162400_() + e;
                    plan.rz0[i] = bb.m_162398_() - e;
                    plan.rz1[i] = bb.m_162401_() + e;
                }
            }
            for (var i = 0; i < plan.junctions.length; i++) {
                if (!(plan.junctions[i] instanceof final EnhancedJigsawJunction junction)
                        || junction.getClass() != EnhancedJigsawJunction.class)
                    return unfiltered(rigidIt, junctionIt, null);
                final var source = junction.jigsawJunction();
                final var adaptation = junction.pieceTerrainAdaptation();
                if (source == null || source.getClass() != JigsawJunction.class || !known(adaptation))
                    return unfiltered(rigidIt, junctionIt, null);
                // A None adaptation counts as size 0 here, so it lands in the empty-span branch
                // below.
                final var size = adaptation instanceof NoneAdaptation ? 0 : adaptation.getKernelSize();
                // The kernel is placed off-centre: for size 4, centered is 2 and extent is 1, so a
                // junction at 100 covers 98 to 101.
                final var centered = size / 2;
                final var extent = size - 1 - centered;
                if (size <= 0) { // no kernel: empty x span
                    plan.jx0[i] = 1;
                    plan.jx1[i] = 0;
                    continue;
                }
                final var gx = source.m_210252_();
                final var gy = source.m_210257_();
                final var gz = source.m_210258_();
                plan.jx0[i] = gx - centered;
                plan.jx1[i] = gx + extent;
                plan.jz0[i] = gz - centered;
                plan.jz1[i] = gz + extent;
                // UP mirrors the y offsets, so size 4 at gy 64 covers 63 to 66 instead of 62 to
                // 65.
                if (adaptation.direction() == TerrainAdaptationDirection.UP) {
                    // UP kernels extend the other way along y
                    plan.jy0[i] = gy - extent;
                    plan.jy1[i] = gy + centered;
                } else {
                    plan.jy0[i] = gy - centered;
                    plan.jy1[i] = gy + extent;
                }
            }
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: integratedapi_beardifier_influence_bounds planned its first Beardifier ({} enhanced pieces, {} enhanced junctions; terms outside their kernel are skipped){}", plan.rigids.length, plan.junctions.length, SHADOW ? " - shadow verification on" : "");
            }
            return plan;
        } catch (final Throwable failure) {
            return unfiltered(rigidIt, junctionIt, "the plan failed (" + failure + ")");
        }
    }

    /** The adaptation classes the influence bounds are derived for. */
    private static boolean known(final EnhancedTerrainAdaptation adaptation) {
        // Only these four exact classes are accepted; subclasses and any other adaptation type
        // force the full lists.
        if (adaptation == null) return false;
        final var family = adaptation.getClass();
        return family == CustomAdaptation.class || family == LargeCarvedTopNoBeardAdaptation.class
                || family == SmallCarvedTopNoBeardAdaptation.class || family == NoneAdaptation.class;
    }

    private static Plan unfiltered(final ObjectListIterator<?> rigidIt, final ObjectListIterator<?> junctionIt,
                                   final String why) {
        // Every fallback is counted, but only the first one that carries a reason is logged.
        UNFILTERED.incrementAndGet();
        if (why != null && !warnedUnfiltered) {
            warnedUnfiltered = true;
            LOGGER.info("Bons and Furious: integratedapi_beardifier_influence_bounds stands down: {}; Integrated API walks its full lists", why);
        }
        // The iterators are still stored so density reuses this unfiltered plan until the data
        // gets a new pair.
        return new Plan(rigidIt, junctionIt, true, NO_TERMS, NO_TERMS);
    }

    private static volatile String censusResult;

    /** {@code null} while the empty-Beardifier census is armed; otherwise its detail, or why it could not be read. Cached. */
    static String census() {
        // The result is computed once and cached in a volatile field; concurrent first calls may
        // each run the lookup, and the last store wins.
        var result = censusResult;
        if (result == null) {
            try {
                // The census class is loaded by reflection, so its absence or any failure in it
                // gives a non-empty reason instead of an exception.
                final var census = Class.forName("bons.furious.patch.beardifier.EmptyBeardifiers",
                        true, IapiBounds.class.getClassLoader()).getMethod("census").invoke(null);
                result = (boolean) census.getClass().getMethod("armed").invoke(census) ? ""
                        : String.valueOf(census.getClass().getMethod("detail").invoke(census));
            } catch (final Throwable failure) {
                result = "the census could not be read (" + failure + ")";
            }
            censusResult = result;
        }
        // An empty string stands for armed; callers see it as null.
        return result.isEmpty() ? null : result;
    }

    /** Fills the two views for one position from the column's cached index sets. */
    static void select(final Plan plan, final int x, final int y, final int z,
                       final View rigidView, final View junctionView) {
        // For x -1 and z 17 the slot is 15 | (1 << 4) = 31.
        final var slot = (x & 15) | ((z & 15) << 4);
        if (!plan.colBuilt[slot] || plan.colX[slot] != x || plan.colZ[slot] != z) buildColumn(plan, slot, x, z);
        rigidView.reset(plan.rigids);
        // A y outside the column's combined range skips the loop; an empty column keeps low at
        // Integer.MAX_VALUE and high at Integer.MIN_VALUE, so no y passes.
        if (y >= plan.colRLo[slot] && y <= plan.colRHi[slot])
            for (final var i : plan.colR[slot]) if (y >= plan.ry0[i] && y <= plan.ry1[i]) rigidView.add(i);
        junctionView.reset(plan.junctions);
        if (y >= plan.colJLo[slot] && y <= plan.colJHi[slot])
            for (final var i : plan.colJ[slot]) if (y >= plan.jy0[i] && y <= plan.jy1[i]) junctionView.add(i);
    }

    /**
     * Scans every term once per column and keeps those whose x and z spans contain the column,
     * plus the overall y range they cover.
     */
    private static void buildColumn(final Plan plan, final int slot, final int x, final int z) {
        var rn = 0;
        var rlo = Integer.MAX_VALUE;
        var rhi = Integer.MIN_VALUE;
        // Scratch arrays sized to the whole list so every term can fit, then trimmed with copyOf
        // to just the matches.
        final var rtmp = new int[plan.rigids.length];
        for (var i = 0; i < plan.rigids.length; i++)
            if (plan.rx0[i] <= plan.rx1[i] && x >= plan.rx0[i] && x <= plan.rx1[i]
                    && z >= plan.rz0[i] && z <= plan.rz1[i]) {
                rtmp[rn++] = i;
                rlo = Math.min(rlo, plan.ry0[i]);
                rhi = Math.max(rhi, plan.ry1[i]);
            }
        var jn = 0;
        var jlo = Integer.MAX_VALUE;
        var jhi = Integer.MIN_VALUE;
        final var jtmp = new int[plan.junctions.length];
        for (var j = 0; j < plan.junctions.length; j++)
            if (plan.jx0[j] <= plan.jx1[j] && x >= plan.jx0[j] && x <= plan.jx1[j]
                    && z >= plan.jz0[j] && z <= plan.jz1[j]) {
                jtmp[jn++] = j;
                jlo = Math.min(jlo, plan.jy0[j]);
                jhi = Math.max(jhi, plan.jy1[j]);
            }
        plan.colR[slot] = Arrays.copyOf(rtmp, rn);
        plan.colJ[slot] = Arrays.copyOf(jtmp, jn);
        plan.colRLo[slot] = rlo;
        plan.colRHi[slot] = rhi;
        plan.colJLo[slot] = jlo;
        plan.colJHi[slot] = jhi;
        // Marks the slot last, after its arrays and bounds are stored.
        plan.colX[slot] = x;
        plan.colZ[slot] = z;
        plan.colBuilt[slot] = true;
    }

    /** A reusable iterator over selected indices of a term list, in the list's own order. */
    public static final class View implements ObjectListIterator<Object> {
        /**
         * Holds indices into items, not the terms themselves, so resetting to a new list only
         * rebinds the array.
         */
        Object[] items = NO_TERMS;
        int[] idx = new int[8];
        int size;
        int pos;

        void reset(final Object[] items) {
            this.items = items;
            size = 0;
            pos = 0;
            // The index array grows to at least the list length, which is enough because add
            // receives each index no more than once between resets.
            if (idx.length < items.length) idx = new int[Math.max(items.length, 8)];
        }

        void add(final int i) {
            // No bounds check here; capacity relies on the growth done in reset.
            idx[size++] = i;
        }

        public int size() {
            return size;
        }

        @Override
        public boolean hasNext() {
            return pos < size;
        }

        @Override
        public Object next() {
            // Follows the list-iterator contract by throwing at the end instead of returning null.
            if (pos >= size) throw new NoSuchElementException();
            return items[idx[pos++]];
        }

        @Override
        public boolean hasPrevious() {
            return pos > 0;
        }

        @Override
        public Object previous() {
            if (pos <= 0) throw new NoSuchElementException();
            return items[idx[--pos]];
        }

        @Override
        public int nextIndex() {
            return pos;
        }

        @Override
        public int previousIndex() {
            return pos - 1;
        }

        @Override
        public int back(final int n) {
            // Moves back at most to the start; negative counts move nothing, so
            // back(Integer.MAX_VALUE) rewinds fully and returns the old position.
            final var done = Math.min(Math.max(n, 0), pos);
            pos -= done;
            return done;
        }

        @Override
        public int skip(final int n) {
            // Moves forward at most to the end; negative counts move nothing.
            final var done = Math.min(Math.max(n, 0), size - pos);
            pos += done;
            return done;
        }
    }
}
