// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid, written from this mod's calls.
package net.minecraft.world.level.material;

public abstract class Fluid {
}
