// Stand-in for Sanguine Networks' com.luna.sanguine_networks.block.entity.VSBlockEntity, written from this mod's calls.
package com.luna.sanguine_networks.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The Virtual Sacrificer's block entity. */
public class VSBlockEntity extends BlockEntity {
    public VSBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
