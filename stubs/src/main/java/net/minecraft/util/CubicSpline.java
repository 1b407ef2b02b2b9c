// Stand-in for Minecraft's net.minecraft.util.CubicSpline, written from this mod's calls.
package net.minecraft.util;

public interface CubicSpline<C, I> {
}
