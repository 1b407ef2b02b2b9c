// Stand-in for Minecraft's net.minecraft.world.ticks.LevelChunkTicks, written from this mod's calls.
package net.minecraft.world.ticks;

public class LevelChunkTicks<T> {
}
