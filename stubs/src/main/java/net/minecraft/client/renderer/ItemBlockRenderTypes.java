// Stand-in for Minecraft's net.minecraft.client.renderer.ItemBlockRenderTypes, written from this mod's calls.
package net.minecraft.client.renderer;

public class ItemBlockRenderTypes {
}
