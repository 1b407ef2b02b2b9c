// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement, written from this mod's calls.
package net.minecraft.world.level.levelgen.structure.pools;

public abstract class StructurePoolElement {
}
