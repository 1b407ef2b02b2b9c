// Stand-in for Minecraft's net.minecraft.world.level.storage.WorldData, written from this mod's calls.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.GameType;

public interface WorldData {
    /** getGameType */
    GameType m_5464_();
}
