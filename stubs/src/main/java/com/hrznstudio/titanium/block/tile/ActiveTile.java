// Stand-in for Titanium's com.hrznstudio.titanium.block.tile.ActiveTile, written from this mod's calls.
package com.hrznstudio.titanium.block.tile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike Titanium's generic ActiveTile, this holds no components.
 */
public abstract class ActiveTile extends BlockEntity {
    protected ActiveTile(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
