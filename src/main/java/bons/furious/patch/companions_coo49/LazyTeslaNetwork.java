package bons.furious.patch.companions_coo49;

/**
 * A tesla network whose distance rebuilds are deferred ({@code TeslaNetworkLazyMixin}): the pending rebuild runs
 * when the distances are next read.
 */
public interface LazyTeslaNetwork {
    /** Rebuilds the network's distances now if a rebuild was deferred. */
    void bons$flushDistances();
}
