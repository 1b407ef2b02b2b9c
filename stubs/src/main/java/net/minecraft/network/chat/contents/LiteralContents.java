// Stand-in for Minecraft's net.minecraft.network.chat.contents.LiteralContents, written from this mod's calls.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record LiteralContents(String text) implements ComponentContents {
}
