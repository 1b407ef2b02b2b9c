// Stand-in for Minecraft's net.minecraft.network.chat.HoverEvent, written from this mod's calls.
package net.minecraft.network.chat;

/**
 * Empty here: no action or value.
 */
public class HoverEvent {
}
