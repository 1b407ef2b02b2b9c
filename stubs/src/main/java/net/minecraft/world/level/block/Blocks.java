// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks, written from this mod's calls.
package net.minecraft.world.level.block;

public class Blocks {
    /** AIR */
    public static final Block f_50016_ = new AirBlock();
    /** VOID_AIR */
    public static final Block f_50626_ = new AirBlock();
    /** STONE */
    public static final Block f_50069_ = new Block();
}
