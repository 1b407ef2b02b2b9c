// Stand-in for Minecraft's net.minecraft.world.level.biome.MultiNoiseBiomeSource, written from this mod's calls.
package net.minecraft.world.level.biome;

public class MultiNoiseBiomeSource extends BiomeSource {
}
