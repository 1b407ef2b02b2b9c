// Stand-in for Companions' dev.xylonity.companions.common.blockentity.AbstractTeslaBlockEntity, written from this mod's calls.
package dev.xylonity.companions.common.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractTeslaBlockEntity extends BlockEntity {
    protected AbstractTeslaBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
