// Stand-in for Minecraft's net.minecraft.world.level.dimension.LevelStem, written from this mod's calls.
package net.minecraft.world.level.dimension;

import net.minecraft.core.Holder;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** type, generator */
public record LevelStem(Holder<DimensionType> f_63975_, ChunkGenerator f_63976_) {
}
