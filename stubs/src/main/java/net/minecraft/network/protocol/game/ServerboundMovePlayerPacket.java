// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundMovePlayerPacket, written from this mod's calls.
package net.minecraft.network.protocol.game;

public abstract class ServerboundMovePlayerPacket {
}
