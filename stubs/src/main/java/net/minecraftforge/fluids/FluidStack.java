// Stand-in for Forge's net.minecraftforge.fluids.FluidStack, written from this mod's calls.
package net.minecraftforge.fluids;

/**
 * Empty here; Forge's FluidStack holds a fluid and an amount.
 */
public class FluidStack {
}
