// Stand-in for Minecraft's net.minecraft.server.players.PlayerList, written from this mod's calls.
package net.minecraft.server.players;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    /** getPlayer: the stand-in keeps no players. */
    public ServerPlayer m_11259_(UUID uuid) {
        return null;
    }
}
