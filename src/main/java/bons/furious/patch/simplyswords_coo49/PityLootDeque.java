/*
 * Holds only a kill switch, read from a system property at class load and volatile, so that a
 * later write is seen by every thread.
 */
package bons.furious.patch.simplyswords_coo49;

/**
 * Whether Simply Swords' pity-loot context keeps its per-thread deque for reuse instead of removing it on each
 * take (PityLootDequeKeepMixin).
 */
public final class PityLootDeque {
    /**
     * Kill switch. System property {@code bons_and_furious.simplyswordsPityLootDequeKeep}, default {@code true};
     * only {@code false} (any case) turns it off.
     */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.simplyswordsPityLootDequeKeep", "true"));

    private PityLootDeque() {}
}
