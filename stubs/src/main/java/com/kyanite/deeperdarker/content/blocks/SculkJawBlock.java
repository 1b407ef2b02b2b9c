// Stand-in for Deeper and Darker's com.kyanite.deeperdarker.content.blocks.SculkJawBlock, written from this mod's calls.
package com.kyanite.deeperdarker.content.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class SculkJawBlock extends Block {
    public static final BooleanProperty BITING = BooleanProperty.m_61465_("biting");

    /** entityInside: the bite itself is not modelled here. */
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
    }
}
