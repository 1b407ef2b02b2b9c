package bons.furious.patch.spawn_gate;

/** A level's entity manager that keeps visibility epochs. */
public interface VisibilityEpochs {
    /** The epochs, one counter each. */
    long[] bons$visEpochs();
}
