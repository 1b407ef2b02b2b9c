// Stand-in for Minecraft's net.minecraft.network.protocol.Packet, written from this mod's calls.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
