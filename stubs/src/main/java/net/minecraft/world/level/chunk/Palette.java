// Stand-in for Minecraft's net.minecraft.world.level.chunk.Palette, written from this mod's calls.
package net.minecraft.world.level.chunk;

public interface Palette<T> {
    /** valueFor */
    T m_5795_(int id);
}
