// Stand-in for Immersive Weathering's com.ordana.immersive_weathering.data.block_growths.growths.ConfigurableBlockGrowth, written from this mod's calls.
package com.ordana.immersive_weathering.data.block_growths.growths;

import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class ConfigurableBlockGrowth implements IBlockGrowth {
    private final Set<Block> possibleBlocks;
    private final float growthChance;

    public ConfigurableBlockGrowth(Set<Block> possibleBlocks, float growthChance) {
        this.possibleBlocks = possibleBlocks;
        this.growthChance = growthChance;
    }

    public Set<Block> getPossibleBlocks() {
        return possibleBlocks;
    }

    public float getGrowthChance() {
        return growthChance;
    }

    /** Growing changes the world: engine work, nothing here. */
    @Override
    public void tryGrowing(BlockPos pos, BlockState state, ServerLevel level, Supplier<Holder<Biome>> biome) {
    }
}
