// Stand-in for Minecraft's net.minecraft.client.gui.screens.Overlay, written from this mod's calls.
package net.minecraft.client.gui.screens;

public abstract class Overlay {
}
