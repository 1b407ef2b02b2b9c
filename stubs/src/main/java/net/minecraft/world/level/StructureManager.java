// Stand-in for Minecraft's net.minecraft.world.level.StructureManager, written from this mod's calls.
package net.minecraft.world.level;

public class StructureManager {
}
