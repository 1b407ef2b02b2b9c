// Stand-in for Minecraft's net.minecraft.client.gui.screens.ReceivingLevelScreen, written from this mod's calls.
package net.minecraft.client.gui.screens;

public class ReceivingLevelScreen extends Screen {
}
