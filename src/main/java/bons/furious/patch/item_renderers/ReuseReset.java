package bons.furious.patch.item_renderers;

/**
 * Implemented by renderers that memoise per-stack results, so that memo can be cleared when the
 * renderer is reused.
 */
public interface ReuseReset {

	/**
	 * Clear all memoised per-stack results, restoring the "stale, recompute on first render" state.
	 */
	void bons$resetForReuse();
}
