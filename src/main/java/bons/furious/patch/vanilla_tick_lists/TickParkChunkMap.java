/*
 * Lets the chunk map take a router and return its visible holder for a long position.
 */
package bons.furious.patch.vanilla_tick_lists;

/** Carried by the chunk map: reports holder promotions and looks up a chunk's visible holder. */
public interface TickParkChunkMap extends TickParkRouted {
	Object bons$visibleHolder(long position);
}
