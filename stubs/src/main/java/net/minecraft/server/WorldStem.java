// Stand-in for Minecraft's net.minecraft.server.WorldStem, written from this mod's calls.
package net.minecraft.server;

public class WorldStem {
}
