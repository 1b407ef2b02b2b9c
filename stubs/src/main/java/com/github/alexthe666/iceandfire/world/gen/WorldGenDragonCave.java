// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.world.gen.WorldGenDragonCave, written from this mod's calls.
package com.github.alexthe666.iceandfire.world.gen;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public abstract class WorldGenDragonCave extends Feature<NoneFeatureConfiguration> {
    public boolean isMale;

    /** Carves the cave into the world: world generation, which the stand-in leaves to its subclasses. */
    public void generateCave(LevelAccessor world, int radius, int amount, BlockPos center, RandomSource rand) {
    }
}
