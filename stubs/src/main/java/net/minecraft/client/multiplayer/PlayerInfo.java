// Stand-in for Minecraft's net.minecraft.client.multiplayer.PlayerInfo, written from this mod's calls.
package net.minecraft.client.multiplayer;

public class PlayerInfo {
}
