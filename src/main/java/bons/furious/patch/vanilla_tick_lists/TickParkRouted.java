/*
 * Lets a level part be handed the TickPark.Router it reports changes to.
 */
package bons.furious.patch.vanilla_tick_lists;

/** Carried by a part of a level that reports changes to the level's router. */
public interface TickParkRouted {
	void bons$setTickParkRouter(TickPark.Router router);
}
