// Stand-in for Minecraft's net.minecraft.world.level.levelgen.RandomState, written from this mod's calls.
package net.minecraft.world.level.levelgen;

public final class RandomState {
}
