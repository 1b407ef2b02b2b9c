// Stand-in for Minecraft's net.minecraft.client.renderer.SpriteCoordinateExpander, written from this mod's calls.
package net.minecraft.client.renderer;

public class SpriteCoordinateExpander {
}
