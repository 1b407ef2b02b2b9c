// Stand-in for Minecraft's net.minecraft.server.level.ChunkHolder, written from this mod's calls.
package net.minecraft.server.level;

public class ChunkHolder {
}
