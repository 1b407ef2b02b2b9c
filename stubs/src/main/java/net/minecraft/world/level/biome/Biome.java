// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome, written from this mod's calls.
package net.minecraft.world.level.biome;

public final class Biome {
}
