// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement, written from this mod's calls.
package net.minecraft.world.level.levelgen.structure.pools;

public class SinglePoolElement extends StructurePoolElement {
}
