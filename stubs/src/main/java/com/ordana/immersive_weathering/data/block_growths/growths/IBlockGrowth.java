// Stand-in for Immersive Weathering's com.ordana.immersive_weathering.data.block_growths.growths.IBlockGrowth, written from this mod's calls.
package com.ordana.immersive_weathering.data.block_growths.growths;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

public interface IBlockGrowth {
    void tryGrowing(BlockPos pos, BlockState state, ServerLevel level, Supplier<Holder<Biome>> biome);
}
