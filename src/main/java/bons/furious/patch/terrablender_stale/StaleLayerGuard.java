package bons.furious.patch.terrablender_stale;

import com.google.common.collect.MapMaker;
import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.SurfaceRules;

import org.slf4j.Logger;

/**
 * Guards the surface rule sources handed out during a base pass: when building or applying one throws a
 * missing-noise error, that entry's rules are skipped, and reported once, instead of failing chunk
 * generation. Disabled with -Dbons_and_furious.staleLayerGuard=false.
 */
public final class StaleLayerGuard extends SurfaceRules {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Guarding is on unless the property is exactly "false" in any letter case; an absent or any
     * other value leaves it on.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.staleLayerGuard", "true"));

    public static final AtomicLong GUARDED = new AtomicLong();
    public static final AtomicLong FAILED = new AtomicLong();
    public static final AtomicLong SKIPPED = new AtomicLong();

    static final String MISSING_NOISE = "Missing element ResourceKey[minecraft:worldgen/noise / ";

    /**
     * A one-element array lets the depth change in place without setting the thread-local again.
     */
    private static final ThreadLocal<int[]> DEPTH = ThreadLocal.withInitial(() -> new int[1]);
    /**
     * Weak keys let a discarded owner's cells be collected. Guava compares weak keys by identity,
     * so two equal owners still get separate cells.
     */
    private static final ConcurrentMap<Object, ConcurrentMap<String, Cell>> CELLS = new MapMaker().weakKeys().makeMap();
    private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();

    private StaleLayerGuard() {
    }

    // Nesting depth of the base pass on this thread; entries are guarded only while it is above zero.
    public static void enterBase() {
        DEPTH.get()[0]++;
    }

    public static void exitBase() {
        // Must pair with enterBase. An extra exit drives the depth below zero, which counts as
        // nonzero and so keeps guarding on for this thread.
        DEPTH.get()[0]--;
    }

    // A consumer that guards every entry it is handed while enabled and inside a base pass; otherwise
    // the delegate itself.
    public static Consumer consumer(Object owner, Consumer delegate) {
        // Outside a base pass, or when disabled, entries pass through unwrapped.
        if (!enabled || DEPTH.get()[0] == 0) return delegate;
        return o -> delegate.accept(guard(owner, (Map.Entry<String, ?>) o));
    }

    // Replaces an entry whose value is a rule source with a guarded one, shared per owner and key while
    // the source stays the same. Anything else stays as it was.
    @SuppressWarnings("unchecked")
    public static Map.Entry<String, ?> guard(Object owner, Map.Entry<String, ?> entry) {
        // Cells are keyed by the entry's key, and ConcurrentHashMap takes no null key, so such
        // entries stay unwrapped.
        if (!(entry.getValue() instanceof RuleSource source) || entry.getKey() == null) return entry;
        // The entry's key becomes the cell's namespace, used in reports.
        Cell cell = CELLS.computeIfAbsent(owner, key -> new ConcurrentHashMap<>()).computeIfAbsent(entry.getKey(), Cell::new);
        GuardedSource last = cell.last;
        // The source is compared by identity. A new source object under the same key gets a new
        // wrapper but keeps the cell, so a noise already recorded as missing still skips it.
        if (last == null || last.source != source) {
            last = new GuardedSource(source, cell);
            cell.last = last;
        }
        GUARDED.incrementAndGet();
        return Map.entry(entry.getKey(), last);
    }

    // True when the throwable is a missing-noise failure. Marks the cell on its first such failure and
    // reports once per namespace and noise.
    static boolean failed(Cell cell, Throwable e) {
        String noise = missingNoise(e);
        if (noise == null) return false;
        FAILED.incrementAndGet();
        // Only the first failure sets the cell's noise. Later ones only raise FAILED.
        if (cell.missing == null) {
            cell.missing = noise;
            // Reports are keyed as "namespace|noise", so the warning appears once per pair across
            // all owners.
            if (REPORTED.add(cell.namespace + "|" + noise)) {
                LOGGER.warn("Bons and Furious: terrablender_stale_layer_guard: an older copy of TerraBlender's"
                        + " surface rules that this world keeps in its level.dat has \"{}\" rules that need the"
                        + " noise {}, which no installed mod or data pack provides (a mod was removed, or changed"
                        + " to a version without it, after this world was opened with it). TerraBlender rebuilds"
                        + " every saved copy for every new chunk, so chunk generation would crash here; that saved"
                        + " copy's \"{}\" rules are skipped instead and the current rules still apply.",
                        cell.namespace, noise, cell.namespace);
            } else {
                LOGGER.debug("Bons and Furious: terrablender_stale_layer_guard: another saved copy's \"{}\" rules"
                        + " need {} too; skipped", cell.namespace, noise);
            }
        }
        return true;
    }

    // Walks a throwable and its causes for the stock missing-element message and returns the noise id it
    // names, or null when the throwable carries no such failure.
    public static String missingNoise(Throwable e) {
        // Follows at most 8 causes, which also ends a cycle in the cause chain.
        for (int depth = 0; e != null && depth < 8; e = e.getCause(), depth++) {
            String message = e.getMessage();
            if (e instanceof IllegalStateException && message != null && message.startsWith(MISSING_NOISE)) {
                int end = message.lastIndexOf(']');
                // For "...noise / foo:bar]" this gives "foo:bar". Without a closing bracket after
                // the prefix, the rest of the message is taken.
                return end > MISSING_NOISE.length() ? message.substring(MISSING_NOISE.length(), end) : message.substring(MISSING_NOISE.length());
            }
        }
        return null;
    }

    public static boolean reported(String namespace, String noise) {
        return REPORTED.contains(namespace + "|" + noise);
    }

    // Shared by the guarded sources and rules of one owner and key, so one failure skips them all.
    static final class Cell {
        final String namespace;
        volatile String missing;
        volatile GuardedSource last;

        Cell(String namespace) {
            this.namespace = namespace;
        }
    }

    // Wraps a stored rule source. A missing-noise failure while building its rule becomes an empty rule
    // rather than a chunk failure.
    public static final class GuardedSource implements RuleSource {
        final RuleSource source;
        final Cell cell;

        GuardedSource(RuleSource source, Cell cell) {
            this.source = source;
            this.cell = cell;
        }

        @Override
        public KeyDispatchDataCodec<? extends RuleSource> m_213795_() {
            // The wrapped source's codec is returned, so the wrapper encodes as the source it
            // holds.
            return source.m_213795_();
        }

        @Override
        public SurfaceRule apply(Context context) {
            // Once the cell is marked, every guarded source sharing it is skipped without building
            // its rule.
            if (cell.missing != null) {
                SKIPPED.incrementAndGet();
                return NONE;
            }
            SurfaceRule rule;
            try {
                rule = source.apply(context);
            } catch (IllegalStateException e) {
                if (!StaleLayerGuard.failed(cell, e)) throw e;
                SKIPPED.incrementAndGet();
                return NONE;
            }
            return new GuardedRule(rule, cell);
        }
    }

    // Tests the wrapped rule and absorbs a missing-noise failure. Any other failure is left to travel
    // up, as it would without this guard.
    static final class GuardedRule implements SurfaceRule {
        private final SurfaceRule rule;
        private final Cell cell;

        // Set once this rule has hit a missing noise; it then yields nothing.
        private boolean dead;

        GuardedRule(SurfaceRule rule, Cell cell) {
            this.rule = rule;
            this.cell = cell;
        }

        @Override
        public BlockState m_183550_(int x, int y, int z) {
            // Null means this rule places no block here, the same as NONE.
            if (dead) return null;
            try {
                return rule.m_183550_(x, y, z);
            } catch (IllegalStateException e) {
                if (!StaleLayerGuard.failed(cell, e)) throw e;
                // The flag is set only on this instance. The shared cell is marked in failed, so
                // the cell's other sources skip too.
                dead = true;
                return null;
            }
        }
    }

    /**
     * Yields null at every position, so a skipped entry places nothing.
     */
    static final SurfaceRule NONE = (x, y, z) -> null;
}
