// Stand-in for Minecraft's net.minecraft.world.level.storage.LevelData, written from this mod's calls.
package net.minecraft.world.level.storage;

public interface LevelData {
    /** getXSpawn */
    int m_6789_();

    /** getZSpawn */
    int m_6526_();
}
