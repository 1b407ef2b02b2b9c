/*
 * Exposes the distance manager's ticking tracker, typed as Object to callers.
 */
package bons.furious.patch.vanilla_tick_lists;

/** Carried by the distance manager: hands out its ticking tracker. */
public interface TickParkDistanceManager {
	Object bons$tickingTracker();
}
