// Stand-in for Forge's net.minecraftforge.client.gui.overlay.ForgeGui, written from this mod's calls.
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}
