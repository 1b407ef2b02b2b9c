// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeSource, written from this mod's calls.
package net.minecraft.world.level.biome;

public abstract class BiomeSource {
}
