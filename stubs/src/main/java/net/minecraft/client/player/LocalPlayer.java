// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer, written from this mod's calls.
package net.minecraft.client.player;

public class LocalPlayer extends AbstractClientPlayer {
}
