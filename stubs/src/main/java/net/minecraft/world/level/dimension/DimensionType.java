// Stand-in for Minecraft's net.minecraft.world.level.dimension.DimensionType, written from this mod's calls.
package net.minecraft.world.level.dimension;

/** f_223549_: hasSkyLight. */
public record DimensionType(boolean f_223549_) {
}
