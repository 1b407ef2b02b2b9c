// Stand-in for Minecraft's net.minecraft.server.level.progress.ChunkProgressListener, written from this mod's calls.
package net.minecraft.server.level.progress;

public interface ChunkProgressListener {
}
