// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState, written from this mod's calls.
package net.minecraft.world.level.material;

public class FluidState {
}
