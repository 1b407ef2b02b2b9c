package bons.furious.patch.oculus_passes;

import bons.furious.mixin.oculus_passes.CompositeRenderTypeStateAccessor;
import bons.furious.mixin.oculus_passes.CompositeStateShardsAccessor;
import bons.furious.mixin.oculus_passes.WriteMaskDepthAccessor;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

/**
 * The "Vanilla order-independent sort skip" predicate: whether quad-mode glow layers without
 * depth writes may be drawn unsorted while no shader pack is in use.
 *
 * <p>A render type qualifies when its transparency shard is one of the given ones, its write mask
 * leaves out depth, and its colour logic shard is the given one. While a shader pack is in use, or
 * the pack state cannot be read, the sort stays. In shadow mode nothing is skipped; the calls are
 * only counted and the pipeline read is compared with {@code IrisApi}.
 */
public final class SortSkip {
    /** Master switch, on unless the property is {@code "false"}. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.vanillaOrderIndependentSortSkip", "true"));

    /** Shadow mode: counts and compares only, every sort stays. Off by default. */
    public static final boolean SHADOW = Boolean.getBoolean(
        "bons_and_furious.vanillaOrderIndependentSortSkip.shadow");

    /** {@link #leaveOutSort} calls in shadow mode, pack or not. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    /** Calls where the pipeline read and {@code IrisApi} disagree about a pack in use. */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    /** Calls that would have skipped the sort (no pack in use). */
    public static final AtomicLong SHADOW_SKIPPABLE = new AtomicLong();

    /** Order-free types logged in shadow mode, capped at 40. */
    private static final AtomicLong LOGGED_TYPES = new AtomicLong();

    /**
     * Shared by the shadow and acting paths. SHADOW is fixed, so only one of the two messages can
     * appear.
     */
    private static volatile boolean announced;

    // Slots in the composite state's shard list, and its expected size.
    static final int TRANSPARENCY = 2;
    static final int WRITE_MASK = 10;
    static final int COLOR_LOGIC = 11;
    /**
     * The slots are read only after decide has checked for exactly SHARDS entries. A list of any
     * other length is not classified, so a changed layout keeps every sort.
     */
    static final int SHARDS = 13;

    private SortSkip() {
    }

    /**
     * Classifies a render type as order-free (see {@link #decide}). Any failure keeps its sort.
     */
    public static boolean classify(RenderType type, RenderStateShard transparency1, RenderStateShard transparency2, RenderStateShard transparency3, RenderStateShard colorLogicShard) {
        try {
            // Types without the mixed-in accessor are not treated as composite and keep their
            // sort.
            if (!(type instanceof CompositeRenderTypeStateAccessor acc)) return false;
            var state = acc.bons$state();
            if (state == null) return false;
            // The cast goes through Object so the compiler accepts a cast to the mixin interface.
            // If the interface is not applied, the ClassCastException lands in the catch below.
            List<?> shards = ((CompositeStateShardsAccessor) (Object) state).bons$shards();
            // Only quad-mode types qualify.
            boolean ok = decide(type.m_173186_() == VertexFormat.Mode.QUADS,
                shards, transparency1, transparency2, transparency3, colorLogicShard,
                r -> !(r instanceof WriteMaskDepthAccessor wm) || wm.bons$writeDepth());
            // Only order-free types are logged, and only the first 40; the counter keeps rising
            // past the cap.
            if (ok && SHADOW && LOGGED_TYPES.incrementAndGet() <= 40) {
                // These indexes are safe here because ok implies decide saw exactly SHARDS
                // entries.
                IrisPasses.LOGGER.info("Bons and Furious: vanilla_order_independent_sort_skip: {} is order-free ({}, {})", type, shards.get(TRANSPARENCY), shards.get(WRITE_MASK));
            }
            return ok;
        } catch (Throwable t) {
            IrisPasses.LOGGER.warn("Bons and Furious: vanilla_order_independent_sort_skip could not classify {} ({}); it keeps its sort", type, t.toString());
            return false;
        }
    }

    /** Pure classify predicate over the state's shard list. */
    public static boolean decide(boolean quads, List<?> shards, Object transparency1, Object transparency2, Object transparency3, Object colorLogicShard, Predicate<Object> writesDepth) {
        if (!quads || shards == null || shards.size() != SHARDS) return false;
        Object transparency = shards.get(TRANSPARENCY);
        Object writeMask = shards.get(WRITE_MASK);
        Object colorLogic = shards.get(COLOR_LOGIC);
        // Shards are compared by reference, so only the exact instances passed in match. A null
        // colour logic shard matches a null slot.
        return transparency != null
            && (transparency == transparency1 || transparency == transparency2 || transparency == transparency3)
            && writeMask != null && !writesDepth.test(writeMask)
            && colorLogic == colorLogicShard;
    }

    /** The per-call gate: counts in shadow mode, emits the announcement, and says whether to skip the sort. */
    public static boolean leaveOutSort() {
        if (!enabled) return false;
        // Read before the shadow branch so both modes use the same fail-safe value: an unreadable
        // state counts as a pack.
        boolean packInUse = IrisPasses.packInUse();
        if (SHADOW) {
            SHADOW_CHECKS.incrementAndGet();
            if (!packInUse) SHADOW_SKIPPABLE.incrementAndGet();
            // oculusPresent is tested first so PublicApi, and with it IrisApi, is never loaded
            // without Oculus.
            boolean api = IrisPasses.oculusPresent() && PublicApi.packInUse();
            if (api != packInUse) {
                long n = SHADOW_MISMATCHES.incrementAndGet();
                if (n <= 20) {
                    IrisPasses.LOGGER.warn("Bons and Furious: vanilla_order_independent_sort_skip shadow mismatch #{}: pack in use {} here, {} by IrisApi", n, packInUse, api);
                }
            }
            if (!announced) {
                announced = true;
                IrisPasses.LOGGER.info("Bons and Furious: vanilla_order_independent_sort_skip applies in shadow mode (counting only, every sort stays)");
            }
            return false; // counting only
        }
        if (packInUse) return false; // fail-safe: any pack (or an unreadable one) keeps the stock sort
        if (!announced) {
            announced = true;
            IrisPasses.LOGGER.info("Bons and Furious: vanilla_order_independent_sort_skip applies (glow layers without depth writes are drawn unsorted while no shader pack is in use)");
        }
        return true;
    }

    /**
     * Whether to leave out the sort for {@code type}: only a type marked as order-free quads, and
     * only while {@link #leaveOutSort()} allows it.
     */
    public static boolean leaveOutSort(RenderType type) {
        // The marker check comes first, so unmarked types never reach the pipeline read or the
        // shadow counters.
        return type instanceof OrderFreeType ft
            && ft.bons$orderFreeQuads() && leaveOutSort();
    }

    /** Keeps the {@code IrisApi} reference in its own class, called only when Oculus is present. */
    static final class PublicApi {
        private PublicApi() {
        }

        static boolean packInUse() {
            return IrisApi.getInstance().isShaderPackInUse();
        }
    }
}
