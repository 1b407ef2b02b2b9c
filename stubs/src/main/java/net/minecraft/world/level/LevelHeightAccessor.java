// Stand-in for Minecraft's net.minecraft.world.level.LevelHeightAccessor, written from this mod's calls.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    /** getMinBuildHeight */
    int m_141937_();

    /** getMaxBuildHeight */
    int m_151558_();
}
