// Stand-in for Minecraft's net.minecraft.server.players.OldUsersConverter, written from this mod's calls.
package net.minecraft.server.players;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class OldUsersConverter {
    /** convertMobOwnerIfNecessary: a stored owner id; one that does not parse is no owner. */
    public static UUID m_11083_(MinecraftServer server, String owner) {
        try {
            return UUID.fromString(owner);
        } catch (IllegalArgumentException e) {
            // Minecraft then tries it as a player name.
            return null;
        }
    }
}
