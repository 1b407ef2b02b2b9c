// Stand-in for Minecraft's net.minecraft.world.level.CollisionGetter, written from this mod's calls.
package net.minecraft.world.level;

public interface CollisionGetter extends BlockGetter {
    /** getChunkForCollisions: the chunk, or a view of it, that answers block lookups there; null when not loaded. */
    BlockGetter m_7925_(int chunkX, int chunkZ);
}
