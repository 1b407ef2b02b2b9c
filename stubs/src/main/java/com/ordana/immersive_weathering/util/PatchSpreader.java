// Stand-in for Immersive Weathering's com.ordana.immersive_weathering.util.PatchSpreader, written from this mod's calls.
package com.ordana.immersive_weathering.util;

import com.mojang.datafixers.util.Pair;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public interface PatchSpreader<T> {
    /** How readily a neighbour takes part in the spread. */
    enum Susceptibility {
        LOW, MEDIUM, HIGH
    }

    /** What a neighbour does to the spread. */
    enum WeatheringAgent {
        WEATHER, PREVENT_WEATHERING
    }

    double getInterestForDirection(Level level, BlockPos pos);

    double getDisjointGrowthChance(Level level, BlockPos pos);

    float getUnWeatherableChance(Level level, BlockPos pos);

    boolean needsAirToSpread(Level level, BlockPos pos);

    Pair<WeatheringAgent, Boolean> getBlockWeatheringEffect(Susceptibility susceptibility, BlockState state,
                                                            Level level, BlockPos pos, int power);

    /** The mod's own spread check; its weathering rules are the mod's work, so no neighbour weathers here. */
    default boolean getWantedWeatheringState(boolean instant, BlockPos pos, Level level, int power) {
        return false;
    }
}
