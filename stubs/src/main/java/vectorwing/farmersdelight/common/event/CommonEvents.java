// Stand-in for Farmer's Delight's vectorwing.farmersdelight.common.event.CommonEvents, written from this mod's calls.
package vectorwing.farmersdelight.common.event;

public class CommonEvents {
}
