// Stand-in for Minecraft's net.minecraft.world.level.LevelAccessor, written from this mod's calls.
package net.minecraft.world.level;

public interface LevelAccessor extends LevelReader {
    /** isClientSide */
    boolean m_5776_();
}
