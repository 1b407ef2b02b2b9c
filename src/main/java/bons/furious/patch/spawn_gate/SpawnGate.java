/*
 * Offers one static helper over an entity manager's epoch counters.
 */
package bons.furious.patch.spawn_gate;

/** Visibility epochs of a level's entity manager. */
public final class SpawnGate {
    private SpawnGate() {
    }

    /** Advances every epoch by one, so that nothing decided in an earlier epoch is taken as current. */
    public static void bumpAll(long[] epochs) {
        // An empty array is left as it is.
        for (int i = 0; i < epochs.length; i++) epochs[i]++;
    }
}
