package bons.furious.patch.enigmaticaddons_coo49;

import com.google.common.collect.Multimap;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps the Annihilating Sword's bonus map built by the first removal call and
 * hands it to every later call.
 */
public final class SwordBonus {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Any value but "false", in any case, leaves the memo on.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.enigmaticaddonsAnnihilatingSwordBonusMemo", "true"));

    /**
     * Runs the original after every reused bonus and logs when the built map
     * differs from the kept one. Off by default.
     */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.enigmaticaddonsAnnihilatingSwordBonusMemo.shadow");

    /** Calls handed the kept bonus instead of a built one. */
    public static final AtomicLong REUSES = new AtomicLong();
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** The bonus built by the first call. */
    private static volatile Object kept;
    private static volatile boolean announced;

    private SwordBonus() {
    }

    /** Builds the bonus once and returns the kept one afterwards. */
    public static Object removal(Object instance, Operation<Object> operation) {
        if (!enabled) {
            return operation.call(instance);
        }
        Object kept = SwordBonus.kept;
        // Concurrent first calls may each build a map; the last write is the one kept. A null
        // result leaves nothing kept, so the next call builds again.
        if (kept == null) {
            Object built = operation.call(instance);
            SwordBonus.kept = built;
            return built;
        }
        REUSES.incrementAndGet();
        if (!announced) {
            announce();
        }
        if (SHADOW) {
            // The built map is only compared; the kept map is still returned.
            shadow(kept, operation.call(instance));
        }
        return kept;
    }

    private static void shadow(Object expected, Object actual) {
        SHADOW_CHECKS.incrementAndGet();
        if (!same(expected, actual)) {
            if (SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                LOGGER.warn("Bons and Furious: enigmaticaddons_annihilating_sword_bonus_memo shadow mismatch: "
                        + "kept {}, built {}", expected, actual);
            }
        }
    }

    /**
     * Whether both are multimaps with the same keys, by identity, and equal
     * modifiers, entry by entry.
     */
    public static boolean same(Object first, Object second) {
        // Anything that is not a multimap, null included, counts as different.
        if (!(first instanceof Multimap<?, ?> a) || !(second instanceof Multimap<?, ?> b)) {
            return false;
        }
        // Entries are compared by position, so the same entries in another iteration order count
        // as a mismatch.
        List<Map.Entry<?, ?>> x = new ArrayList<>(a.entries());
        List<Map.Entry<?, ?>> y = new ArrayList<>(b.entries());
        if (x.size() != y.size()) {
            return false;
        }
        for (int i = 0; i < x.size(); i++) {
            // Keys must be the very same objects, not merely equal ones.
            if (x.get(i).getKey() != y.get(i).getKey()) {
                return false;
            }
            if (!(x.get(i).getValue() instanceof AttributeModifier p)
                    || !(y.get(i).getValue() instanceof AttributeModifier q)) {
                return false;
            }
            if (!p.m_22209_().equals(q.m_22209_()) || !p.m_22214_().equals(q.m_22214_())
                    || p.m_22218_() != q.m_22218_() || p.m_22217_() != q.m_22217_()) {
                return false;
            }
        }
        return true;
    }

    private static synchronized void announce() {
        if (announced) {
            return;
        }
        announced = true;
        LOGGER.info("Bons and Furious: enigmaticaddons_annihilating_sword_bonus_memo applies (the Annihilating Sword's per-tick bonus removal reuses one bonus map)");
    }

    /** Forgets the kept bonus. */
    public static void resetForProof() {
        // The next enabled call builds a map and keeps it.
        kept = null;
    }
}
