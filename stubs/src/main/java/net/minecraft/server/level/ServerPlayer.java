// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer, written from this mod's calls.
package net.minecraft.server.level;

import net.minecraft.server.PlayerAdvancements;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    private PlayerAdvancements advancements;

    /** server */
    public net.minecraft.server.MinecraftServer f_8924_;

    /** connection */
    public net.minecraft.server.network.ServerGamePacketListenerImpl f_8906_;

    private boolean disconnected;
    private String scoreboardName = "";

    /** hasDisconnected */
    public boolean m_9232_() {
        return disconnected;
    }

    /** getScoreboardName */
    public String m_6302_() {
        return scoreboardName;
    }

    /** getAdvancements */
    public PlayerAdvancements m_8960_() {
        return advancements;
    }
}
