// Stand-in for Minecraft's net.minecraft.client.renderer.block.model.BakedQuad, written from this mod's calls.
package net.minecraft.client.renderer.block.model;

public class BakedQuad {
}
