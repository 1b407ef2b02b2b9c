// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pools.JigsawJunction, written from this mod's calls.
package net.minecraft.world.level.levelgen.structure.pools;

/** Where a jigsaw piece joins another: the source position at ground level. */
public class JigsawJunction {
    private final int sourceX, sourceGroundY, sourceZ;

    /**
     * Minecraft's constructor also takes deltaY and the destination projection.
     */
    public JigsawJunction(int sourceX, int sourceGroundY, int sourceZ) {
        this.sourceX = sourceX;
        this.sourceGroundY = sourceGroundY;
        this.sourceZ = sourceZ;
    }

    /** getSourceX */
    public int m_210252_() {
        return sourceX;
    }

    /** getSourceGroundY */
    public int m_210257_() {
        return sourceGroundY;
    }

    /** getSourceZ */
    public int m_210258_() {
        return sourceZ;
    }
}
