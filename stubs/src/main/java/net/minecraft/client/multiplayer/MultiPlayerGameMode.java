// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode, written from this mod's calls.
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode {
}
