// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl, written from this mod's calls.
package net.minecraft.server.network;

import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;

public class ServerGamePacketListenerImpl {
    /** handleMovePlayer: checks and applies a player's move (networking: nothing here). */
    public void m_7185_(ServerboundMovePlayerPacket packet) {
    }

    /** isAcceptingMessages: the stand-in has no connection to lose. */
    public boolean m_6198_() {
        return true;
    }

    /** send: networking is engine work, so nothing goes out here. */
    public void m_9829_(net.minecraft.network.protocol.Packet<?> packet) {
    }
}
