// Stand-in for Minecraft's net.minecraft.world.level.levelgen.NoiseRouter, written from this mod's calls.
package net.minecraft.world.level.levelgen;

public class NoiseRouter {
}
