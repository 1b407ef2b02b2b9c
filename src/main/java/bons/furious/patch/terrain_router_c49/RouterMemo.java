package bons.furious.patch.terrain_router_c49;

import bons.pure.terrain.DensityAudit;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.RandomState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Memoizes the mapping of density function holders during the first density pass of a {@link NoiseRouter}, so a
 * holder reached more than once in one pass is mapped only once.
 *
 * <p>Each router is judged once per {@code RandomState}: a router the {@link DensityAudit} refuses, or one whose
 * tree reaches no holder twice, keeps the plain pass; only a router with shared holders gets the {@link Memo}
 * wrapper.</p>
 */
public final class RouterMemo {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Only the text "false", in any letter case, turns this off. An absent or other value leaves
     * it on.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.terrainRouterSharedNodeMemo", "true"));

    // Usage counters
    public static final LongAdder PASSES = new LongAdder();
    public static final LongAdder HITS = new LongAdder();
    /** First passes left unwrapped because the audit refused the router. */
    public static final LongAdder REFUSED = new LongAdder();

    /** The audit refused the router; the pass runs unwrapped. */
    public static final byte REFUSED_ROUTER = 0;
    /** No holder is reached more than once; the pass runs unwrapped. */
    public static final byte NOT_SHARED = 1;
    /** Some holder is reached more than once; the pass is wrapped. */
    public static final byte SHARED = 2;

    // Verdicts keyed weakly by RandomState, so a discarded state takes its verdict with it.
    private static final Map<RandomState, Byte> VERDICT = Collections.synchronizedMap(new WeakHashMap<>());

    private static volatile boolean announced;

    private RouterMemo() {}

    /**
     * Wraps the first pass's visitor in a {@link Memo} when {@code state}'s router shares holders, otherwise
     * returns the visitor unchanged.
     */
    public static DensityFunction.Visitor firstPass(DensityFunction.Visitor inner, RandomState state) {
        // A visitor that is already a Memo is returned as is, so a pass is never wrapped twice. A
        // null visitor or state is also returned unchanged.
        if (!enabled || inner == null || state == null || inner instanceof Memo) {
            return inner;
        }

        byte verdict = verdictOf(state);
        if (verdict == REFUSED_ROUTER) {
            REFUSED.increment();
            return inner;
        }
        if (verdict == NOT_SHARED) {
            return inner;
        }

        PASSES.increment();

        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: terrain_router_shared_node_memo applies (a noise router's shared density functions are mapped once per new NoiseChunk)");
        }

        return new Memo(inner);
    }

    /**
     * Decides, once per {@code RandomState}, whether its router's first pass is wrapped: the audit may refuse it,
     * otherwise a counting walk over the router finds whether any holder is reached more than once.
     */
    public static byte verdictOf(RandomState state) {
        // A stored verdict is reused until reset() clears it or the state is collected.
        Byte cached = VERDICT.get(state);
        if (cached != null) {
            return cached;
        }

        NoiseRouter router = state.m_224578_();

        byte verdict;
        // The audit runs before the counting walk, and a refused router is never walked.
        String refusal = audit(router);
        if (refusal != null) {
            verdict = REFUSED_ROUTER;
            LOGGER.info("Bons and Furious: terrain_router_shared_node_memo keeps the full first density pass for a noise router: {}", refusal);
        } else {
            Counter counter = new Counter();
            // The walk passes through holder(), which sees the Counter as the applying visitor;
            // that is where the counting happens.
            router.m_224412_(counter);
            verdict = counter.shared ? SHARED : NOT_SHARED;
        }

        VERDICT.put(state, verdict);
        return verdict;
    }

    /** Counting walk: marks the router as shared once any holder is reached a second time. */
    static final class Counter implements DensityFunction.Visitor {
        /**
         * Keyed by identity, so two distinct holders that are equal still count separately. Only a
         * second reach of the very same object marks the router shared.
         */
        final Map<Object, Integer> seen = new IdentityHashMap<>();
        boolean shared;

        @Override
        public DensityFunction m_214017_(DensityFunction node) {
            return node;  // maps nothing; only the holder visits are counted
        }
    }

    /** Runs the {@link DensityAudit} over the router's fields; {@code null} means the memo may be used. */
    static String audit(NoiseRouter router) {
        try {
            List<Field> fields = DensityAudit.fields(NoiseRouter.class);
            Object[] roots = new Object[fields.size()];
            for (int i = 0; i < roots.length; i++) {
                roots[i] = fields.get(i).get(router);
            }

            return DensityAudit.refusal(roots);
        } catch (Throwable failure) {
            return "audit failed: " + failure;
        }
    }

    /**
     * Wraps the pass visitor for one traversal and records, by identity, the mapped result of each holder it
     * reaches, so a holder reached again is served its recorded result instead of being mapped again.
     */
    public static final class Memo implements DensityFunction.Visitor {
        final DensityFunction.Visitor wrap;
        /**
         * Each Memo keeps its own record, and firstPass builds a new Memo on every call, so
         * recorded results never carry into another pass.
         */
        final Map<Object, DensityFunction> done = new IdentityHashMap<>();

        Memo(DensityFunction.Visitor wrap) {
            this.wrap = wrap;
        }

        @Override
        public DensityFunction m_214017_(DensityFunction node) {
            // Passes nodes through unchanged; the memo acts only through holder().
            return wrap.m_214017_(node);
        }

        @Override
        public DensityFunction.NoiseHolder m_213918_(DensityFunction.NoiseHolder noiseHolder) {
            return wrap.m_213918_(noiseHolder);
        }
    }

    /**
     * Wraps the mapping of a holder. A {@link Counter} counts the holder and lets the mapping proceed; a
     * {@link Memo} returns the recorded result on a hit and records the result on a miss; any other visitor just
     * proceeds.
     *
     * @param key       identity of the holder being mapped
     * @param applying  the visitor the holder is mapped with
     * @param original  the wrapped mapping call
     */
    public static DensityFunction holder(
            Object key, DensityFunction.Visitor applying, Operation<DensityFunction> original) {
        if (applying instanceof Counter testing) {
            // merge returns the new count, so the second reach of a holder is the first to pass 1.
            // A holder reached three times counts 1, 2, 3 and sets shared at 2.
            if (testing.seen.merge(key, 1, Integer::sum) > 1) {
                testing.shared = true;
            }

            // The counting walk still maps the holder, so holders nested inside it are also
            // reached and counted.
            return original.call(applying);
        }

        if (!(applying instanceof Memo memo)) {
            return original.call(applying);
        }

        DensityFunction cached = memo.done.get(key);
        // A null result is never served from the record, so a holder whose mapping returned null
        // is mapped again each time it is reached.
        if (cached != null) {
            HITS.increment();
            return cached;
        }

        DensityFunction dedup = original.call(applying);
        memo.done.put(key, dedup);
        return dedup;
    }

    /** Forgets all cached router verdicts. */
    public static void reset() {
        // The next firstPass for each state runs the audit and the walk again.
        VERDICT.clear();
    }
}
