// Stand-in for Minecraft's net.minecraft.network.chat.ComponentContents, written from this mod's calls.
package net.minecraft.network.chat;

public interface ComponentContents {
}
