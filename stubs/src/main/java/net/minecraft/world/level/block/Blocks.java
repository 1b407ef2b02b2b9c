// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks, written from this mod's calls.
package net.minecraft.world.level.block;

public class Blocks {
    /** AIR */
    public static final Block f_50016_ = new AirBlock();
    /** VOID_AIR */
    public static final Block f_50626_ = new AirBlock();

    private Blocks() {
    }

    /** MOVING_PISTON */
    public static final Block f_50110_ = new Block();

    /** GRASS */
    public static final Block f_50034_ = new Block();

    /** FERN */
    public static final Block f_50035_ = new Block();

    /** TALL_GRASS */
    public static final Block f_50359_ = new DoublePlantBlock();

    /** LARGE_FERN */
    public static final Block f_50360_ = new DoublePlantBlock();

    /** STONE */
    public static final Block f_50069_ = new Block();
}
