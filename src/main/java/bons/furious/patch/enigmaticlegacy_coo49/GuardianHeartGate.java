package bons.furious.patch.enigmaticlegacy_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Enigmatic Legacy's Heart of the Guardian, out of its idle case.
 *
 * The monster search is deferred: the ability loop still gets the full search, while
 * the guardian loop is answered by a search for guardians only, which the entity
 * presence index may answer without scanning.
 */
public final class GuardianHeartGate {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    // The rule key handed to EntityPresenceLink.markEmpty.
    static final String KEY = "enigmaticlegacy_guardian_heart_idle_gate";

    // On unless the property says "false".
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.enigmaticlegacyGuardianHeartIdleGate", "true"));

    // Also run the monster search and compare its guardians with the guardian search.
    public static final boolean SHADOW = Boolean.getBoolean(
        "bons_and_furious.enigmaticlegacyGuardianHeartIdleGate.shadow");

    /** Shadow comparisons made, and the ones whose lists differed. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    public static final AtomicLong GUARDIAN_SEARCHES = new AtomicLong();
    public static final AtomicLong MONSTER_SEARCHES = new AtomicLong();

    private static volatile boolean announced;

    private GuardianHeartGate() {}

    /** Resolved on first use. */
    private static final class Index {
        /**
         * A holder class, so trackedIndex runs on the first guardian search and not when the gate
         * class loads.
         */
        static final int GUARDIAN = EntityPresenceLink.trackedIndex(
            "net.minecraft.world.entity.monster.Guardian");
    }

    /**
     * The monster search, answered lazily: the full search runs only when the list
     * is read through anything other than the guardian loop.
     */
    public static List<?> monsters(final Level level, final Class<?> cls, final AABB box,
                                   final Operation<List<?>> original) {
        // With the gate off, the stock search runs at once; neither loop then sees a Deferred and
        // both take the stock iterator.
        if (!enabled) return original.call(level, cls, box);
        return new Deferred(level, cls, box, original);
    }

    /** The ability loop iterates the full monster search. */
    public static Iterator<?> abilityLoop(final List<?> swap, final Operation<Iterator<?>> original) {
        // Anything but a Deferred goes to the stock iterator untouched.
        if (!(swap instanceof Deferred)) return original.call(swap);
        // Runs and keeps the full search; a guardian loop on the same list afterwards reuses it.
        return ((Deferred) swap).full().iterator();
    }

    public static Iterator<?> guardianLoop(final List<?> swap, final Operation<Iterator<?>> original) {
        if (!(swap instanceof Deferred)) return original.call(swap);
        return ((Deferred) swap).forGuardianLoop().iterator();
    }

    // A monster search that runs only when read in full.
    public static final class Deferred extends AbstractList<Object> {
        private final Level level;
        private final Class<?> cls;
        private final AABB box;
        private final Operation<List<?>> original;
        /**
         * Null until the first full read; afterwards the kept result that every later read shares.
         */
        private List<?> full;

        Deferred(final Level level, final Class<?> cls, final AABB box,
                 final Operation<List<?>> original) {
            this.level = level;
            this.cls = cls;
            this.box = box;
            this.original = original;
        }

        /** The full search, for callers that cannot be answered narrower. */
        public List<?> full() {
            if (full == null) {
                full = original.call(level, cls, box);
                MONSTER_SEARCHES.incrementAndGet();
            }
            return full;
        }

        /**
         * The guardian loop's view: the full search if it already ran, otherwise a
         * search for guardians only.
         */
        List<?> forGuardianLoop() {
            // Once the full search has run, its list is reused, so there is no second search.
            if (full != null) return full;

            final var list = guardians(level, box);
            GUARDIAN_SEARCHES.incrementAndGet();

            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: " + KEY
                    + " applies (an idle Heart of the Guardian searches only guardians)");
            }
            if (SHADOW) shadow(list);
            return list;
        }

        private void shadow(final List<?> list) {
            // This extra full search is not stored in full, so the guardian loop still returns the
            // guardian-only list.
            final var all = original.call(level, cls, box);
            final List<Object> only = new ArrayList<>();

            for (final var entity : all)
                if (entity instanceof Guardian)
                    only.add(entity);

            SHADOW_CHECKS.incrementAndGet();
            // Order too: the same guardians in another order count as a mismatch.
            boolean differs = only.size() != list.size();

            // Compared by identity: the same entity objects are required, not equal ones.
            for (int i = 0; !differs && i < only.size(); i++)
                differs = only.get(i) != list.get(i);

            // Only the first 20 mismatches are logged; the counter keeps counting past that.
            if (differs && SHADOW_MISMATCHES.incrementAndGet() <= 20)
                LOGGER.warn("Bons and Furious: " + KEY + " shadow mismatch: {} guardians in the"
                    + " monster search, {} in the guardian search",
                    only.size(), list.size());
        }

        /**
         * Any read through the List methods, including AbstractList's iteration built on get and
         * size, forces the full search.
         */
        @Override
        public Object get(final int i) { return full().get(i); }

        @Override
        public int size() { return full().size(); }
    }

    /** The guardian search, marked for the presence index when it applies. */
    static List<?> guardians(final Level level, final AABB box) {
        // When markEmpty declines, the search runs unmarked, and unmark is never called without a
        // mark.
        if (!EntityPresenceLink.markEmpty(KEY, level, Guardian.class, Index.GUARDIAN))
            return level.m_45976_(Guardian.class, box);
        // The finally clears the mark even when the search throws, so it cannot carry over to
        // later searches.
        try {
            return level.m_45976_(Guardian.class, box);
        } finally {
            EntityPresenceLink.unmark();
        }
    }
}
