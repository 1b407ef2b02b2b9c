// Stand-in for Minecraft's net.minecraft.world.level.LevelHeightAccessor, written from this mod's calls.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    /** getMinBuildHeight */
    int m_141937_();

    /** getMaxBuildHeight */
    int m_151558_();

    /** getMinSection */
    default int m_151560_() {
        return m_141937_() >> 4;
    }

    /** getMaxSection */
    default int m_151561_() {
        return ((m_151558_() - 1) >> 4) + 1;
    }
}
