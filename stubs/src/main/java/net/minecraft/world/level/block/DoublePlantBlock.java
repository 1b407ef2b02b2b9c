// Stand-in for Minecraft's net.minecraft.world.level.block.DoublePlantBlock, written from this mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class DoublePlantBlock extends Block {
    /** HALF */
    public static final EnumProperty<DoubleBlockHalf> f_52858_ = new EnumProperty<>();
}
