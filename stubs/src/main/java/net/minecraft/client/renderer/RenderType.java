// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType, written from this mod's calls.
package net.minecraft.client.renderer;

public abstract class RenderType {
}
