/*
 * Gives a tick scheduler one TickPark.Parked slot, read and replaced through a getter and setter.
 */
package bons.furious.patch.vanilla_tick_lists;

/** Carried by a tick scheduler: the parked chunks of that scheduler. */
public interface TickParkHost {
	TickPark.Parked bons$tickPark();

	void bons$setTickPark(TickPark.Parked parked);
}
