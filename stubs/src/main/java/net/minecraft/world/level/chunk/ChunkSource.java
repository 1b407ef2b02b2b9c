// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkSource, written from this mod's calls.
package net.minecraft.world.level.chunk;

public abstract class ChunkSource {
}
