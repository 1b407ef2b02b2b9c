// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeManager, written from this mod's calls.
package net.minecraft.world.level.biome;

public class BiomeManager {
}
