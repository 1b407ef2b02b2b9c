// Stand-in for Minecraft's net.minecraft.world.level.block.entity.SignBlockEntity, written from this mod's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    public SignBlockEntity(BlockPos pos, BlockState state) {
        // The type is null here; Minecraft passes its sign type.
        super(null, pos, state);
    }
}
