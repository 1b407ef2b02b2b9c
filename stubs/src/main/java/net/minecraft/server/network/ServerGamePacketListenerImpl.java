// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl, written from this mod's calls.
package net.minecraft.server.network;

import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl implements ServerPlayerConnection {
    /** handleMovePlayer: checks and applies a player's move (networking: nothing here). */
    public void m_7185_(ServerboundMovePlayerPacket packet) {
    }

    /** isAcceptingMessages: the stand-in has no connection to lose. */
    public boolean m_6198_() {
        return true;
    }

    /** getPlayer: the stand-in connection belongs to no player. */
    @Override
    public ServerPlayer m_142253_() {
        return null;
    }

    /** send: networking, nothing here. */
    @Override
    public void m_9829_(Packet<?> packet) {
    }
}
