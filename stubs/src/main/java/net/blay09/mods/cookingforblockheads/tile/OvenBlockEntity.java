// Stand-in for Cooking for Blockheads's net.blay09.mods.cookingforblockheads.tile.OvenBlockEntity, written from this mod's calls.
package net.blay09.mods.cookingforblockheads.tile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class OvenBlockEntity extends BlockEntity {
    public OvenBlockEntity(BlockPos pos, BlockState state) {
        // Type is null here, unlike the real oven, which passes its registered type.
        super(null, pos, state);
    }
}
