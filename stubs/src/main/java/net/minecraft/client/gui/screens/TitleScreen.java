// Stand-in for Minecraft's net.minecraft.client.gui.screens.TitleScreen, written from this mod's calls.
package net.minecraft.client.gui.screens;

public class TitleScreen extends Screen {
}
