// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks, written from this mod's calls.
package net.minecraft.world.level.block;

public final class Blocks {
    /** AIR */
    public static final Block f_50016_ = new Block();

    private Blocks() {
    }
}
