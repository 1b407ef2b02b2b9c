package bons.furious.patch.adamsarsplus_coo49;

/** An entity that can be marked for a purge of its beneficial effects, run after its own effect loop. */
public interface AapPurgeTarget {
    /** Marks this entity; the purge runs on its next pass through its effect loop. */
    void bons$adamsarsplusMarkPurge();
}
