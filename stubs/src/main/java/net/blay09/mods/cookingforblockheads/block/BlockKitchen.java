// Stand-in for Cooking for Blockheads's net.blay09.mods.cookingforblockheads.block.BlockKitchen, written from this mod's calls.
package net.blay09.mods.cookingforblockheads.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class BlockKitchen extends Block {
    public static final DirectionProperty FACING = new DirectionProperty();
}
