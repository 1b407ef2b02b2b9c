// Stand-in for Minecraft's net.minecraft.world.level.block.entity.ChestBlockEntity, written from this mod's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends RandomizableContainerBlockEntity {
    public ChestBlockEntity(BlockPos pos, BlockState state) {
        // The type is null here; Minecraft passes its chest type.
        super(null, pos, state);
    }
}
