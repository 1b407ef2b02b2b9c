// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkStatus, written from this mod's calls.
package net.minecraft.world.level.chunk;

public class ChunkStatus {

    /** FULL */
    public static final ChunkStatus f_62326_ = new ChunkStatus();
}
