// Stand-in for Minecraft's net.minecraft.server.PlayerAdvancements, written from this mod's calls.
package net.minecraft.server;

public class PlayerAdvancements {
}
