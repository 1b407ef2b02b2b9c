// Stand-in for Minecraft's net.minecraft.server.players.PlayerList, written from this mod's calls.
package net.minecraft.server.players;

import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerList {
    /** getPlayer: the stand-in keeps no players. */
    public ServerPlayer m_11259_(UUID uuid) {
        return null;
    }

    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    /** getPlayers */
    public List<ServerPlayer> m_11314_() {
        return players;
    }
}
