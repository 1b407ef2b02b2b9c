// Stand-in for Immersive Weathering's com.ordana.immersive_weathering.blocks.mossy.MossSpreader, written from this mod's calls.
package com.ordana.immersive_weathering.blocks.mossy;

import com.mojang.datafixers.util.Pair;
import com.ordana.immersive_weathering.util.PatchSpreader;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The mod's spreader; its weathering rules are the mod's work, so it reads no neighbour. */
public class MossSpreader implements PatchSpreader<Mossable.MossLevel> {
    @Override
    public double getInterestForDirection(Level level, BlockPos pos) {
        return 0;
    }

    @Override
    public double getDisjointGrowthChance(Level level, BlockPos pos) {
        return 0;
    }

    @Override
    public float getUnWeatherableChance(Level level, BlockPos pos) {
        return 0;
    }

    @Override
    public boolean needsAirToSpread(Level level, BlockPos pos) {
        return false;
    }

    @Override
    public Pair<WeatheringAgent, Boolean> getBlockWeatheringEffect(Susceptibility susceptibility, BlockState state,
                                                                   Level level, BlockPos pos, int power) {
        return Pair.of(null, false);
    }
}
