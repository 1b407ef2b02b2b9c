// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource, written from this mod's calls.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
