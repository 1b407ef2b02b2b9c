// Stand-in for Immersive Weathering's com.ordana.immersive_weathering.data.position_tests.IPositionRuleTest, written from this mod's calls.
package com.ordana.immersive_weathering.data.position_tests;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public interface IPositionRuleTest {
    boolean test(Supplier<Holder<Biome>> biome, BlockPos pos, Level level);
}
