// Stand-in for Minecraft's net.minecraft.client.gui.font.FontSet, written from this mod's calls.
package net.minecraft.client.gui.font;

public class FontSet {
}
