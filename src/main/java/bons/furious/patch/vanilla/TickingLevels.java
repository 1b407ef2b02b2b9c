/*
 * Memoizes one ticking level per tracker: level returns the stored level while both the chunk and
 * the tracker's version match, and otherwise looks the level up and replaces the memo.
 */
package bons.furious.patch.vanilla;

import net.minecraft.server.level.TickingTracker;

public final class TickingLevels {

    /**
     * Memoizing stays on unless the system property equals "false" in any letter case.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.tickingRangeMemo", "true"));

    public interface Tracker {
        int bons$version();

        Object bons$memo();

        void bons$memo(Object memo);

        int bons$lookup(long chunk);
    }

    record Memo(long chunk, int level, int version) {
    }

    private TickingLevels() {
    }

    public static int level(Object target, long chunk) {
        final var tracker = (Tracker) target;
        // Memoize only when the runtime class is exactly TickingTracker.
        if (!enabled || target.getClass() != TickingTracker.class) return tracker.bons$lookup(chunk);
        final int version = tracker.bons$version();
        // A changed version invalidates the memo even for the same chunk, so a level stored before
        // the version changed is not reused.
        if (tracker.bons$memo() instanceof Memo memo && memo.chunk() == chunk && memo.version() == version) return memo.level();
        final int level = tracker.bons$lookup(chunk);
        tracker.bons$memo(new Memo(chunk, level, version));
        return level;
    }
}
