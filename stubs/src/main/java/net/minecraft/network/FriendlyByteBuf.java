// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf, written from this mod's calls.
package net.minecraft.network;

/**
 * Empty here, with no buffer behind it.
 */
public class FriendlyByteBuf {
}
