// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.SignRenderer, written from this mod's calls.
package net.minecraft.client.renderer.blockentity;

public class SignRenderer {
}
