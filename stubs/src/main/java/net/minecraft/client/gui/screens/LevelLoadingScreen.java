// Stand-in for Minecraft's net.minecraft.client.gui.screens.LevelLoadingScreen, written from this mod's calls.
package net.minecraft.client.gui.screens;

public class LevelLoadingScreen extends Screen {
}
