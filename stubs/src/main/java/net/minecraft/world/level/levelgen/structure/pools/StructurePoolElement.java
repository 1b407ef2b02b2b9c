// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement, written from this mod's calls.
package net.minecraft.world.level.levelgen.structure.pools;

public abstract class StructurePoolElement {
    /** getGroundLevelDelta: one block, as for every element that does not say otherwise. */
    public int m_210540_() {
        return 1;
    }
}
