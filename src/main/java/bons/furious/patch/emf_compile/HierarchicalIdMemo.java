/*
 * Memoizes hierarchical part lookups within per-thread scopes. enter pushes a new Scope onto the
 * thread's chain; callers ask cached before resolving and call store after; leave pops back to the
 * outer scope. Each scope maps a parts map, compared by identity, to a map from id to part, so
 * equal but distinct parts maps never share entries. MISS lets a kept null be told apart from
 * nothing kept. With VERIFY on, verify counts each comparison of a kept part against a fresh one
 * and logs the first 20 differences.
 */
package bons.furious.patch.emf_compile;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import traben.entity_model_features.models.parts.EMFModelPart;

/**
 * <b>emf_hierarchical_id_memo</b> — Entity Model Features resolves each hierarchical part id once
 * per {@code setupAnimationsFromJemToModel} call: inside a scope, a part found for an id in a parts
 * map is kept for that id and map until the scope is left.
 *
 * <p>Scopes belong to the thread that enters them and may nest; each keeps its own parts.
 * {@code bons_and_furious.emfHierarchicalIdMemo.verify=true} resolves every hit afresh as well and
 * logs where the two differ.
 */
public final class HierarchicalIdMemo {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Answer of {@link #cached} when nothing is kept; a kept null is a hit. */
    public static final Object MISS = new Object();

    /**
     * True only when the property reads true, via Boolean.getBoolean. It is fixed at class load.
     */
    public static final boolean VERIFY = Boolean.getBoolean("bons_and_furious.emfHierarchicalIdMemo.verify");

    public static final AtomicLong VERIFY_CHECKS = new AtomicLong();
    public static final AtomicLong VERIFY_MISMATCHES = new AtomicLong();

    /**
     * Holds the innermost scope of each thread; following the outer links gives the scopes opened
     * around it.
     */
    private static final ThreadLocal<Scope> CURRENT = new ThreadLocal<>();

    private static volatile boolean announced;

    /** The parts kept during one setup call, per parts map (by identity), then per id. */
    public static final class Scope {
        final Scope outer;
        final Map<Map<String, EMFModelPart>, Map<String, EMFModelPart>> kept = new IdentityHashMap<>();

        Scope(Scope outer) {
            this.outer = outer;
        }
    }

    private HierarchicalIdMemo() {
    }

    public static Scope enter() {
        // The current scope, or null on an outermost call, becomes the new scope's outer, so
        // nesting needs no further bookkeeping.
        Scope scope = new Scope(CURRENT.get());
        CURRENT.set(scope);
        return scope;
    }

    /** Leaves the scope, forgetting its parts; the scope it was entered in is current again. */
    public static void leave(Scope scope) {
        // When the outermost scope is left, the entry is removed rather than set to null, so the
        // thread holds no ThreadLocal value while no scope is open.
        if (scope.outer == null) CURRENT.remove();
        else CURRENT.set(scope.outer);
    }

    /** The part kept for the id and map in the current scope, or {@link #MISS}. */
    public static Object cached(String id, Map<String, EMFModelPart> parts) {
        Scope scope = CURRENT.get();
        Map<String, EMFModelPart> byId = scope == null ? null : scope.kept.get(parts);
        // containsKey, not the value, decides a hit: a stored null returns null, while an unknown
        // id returns MISS. A call outside any scope is always MISS.
        if (byId == null || !byId.containsKey(id)) return MISS;
        return byId.get(id);
    }

    /** Keeps the part for the id and map until the current scope is left; outside a scope nothing is kept. */
    public static void store(String id, Map<String, EMFModelPart> parts, EMFModelPart fresh) {
        Scope scope = CURRENT.get();
        if (scope == null) return;
        // Storing the same id again for the same map in one scope replaces the earlier part.
        scope.kept.computeIfAbsent(parts, p -> new HashMap<>()).put(id, fresh);
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: emf_hierarchical_id_memo applies (EMF resolves each hierarchical part id"
                    + " once per model setup){}", VERIFY ? " - verification on" : "");
        }
    }

    /** Compares a kept part with a fresh resolution and reports a difference. */
    public static void verify(String id, Object kept, EMFModelPart fresh) {
        VERIFY_CHECKS.incrementAndGet();
        // Objects.equals uses equals, and two nulls count as equal, so such a case is neither a
        // mismatch nor logged.
        if (Objects.equals(kept, fresh)) return;
        long n = VERIFY_MISMATCHES.incrementAndGet();
        // n is the count after this mismatch, so mismatches 1 to 20 are logged and later ones are
        // only counted.
        if (n <= 20) {
            LOGGER.warn("Bons and Furious: emf_hierarchical_id_memo mismatch #{} for {}: kept {}, resolved {}",
                    n, id, kept, fresh);
        }
    }
}
