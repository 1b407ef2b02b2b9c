// Stand-in for Immersive Weathering's com.ordana.immersive_weathering.data.fluid_generators.SelfFluidGenerator, written from this mod's calls.
package com.ordana.immersive_weathering.data.fluid_generators;

import com.ordana.immersive_weathering.data.position_tests.IPositionRuleTest;
import java.util.List;
import java.util.Optional;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest;

public class SelfFluidGenerator implements IFluidGenerator {
    private final SoundEvent sound;
    private final BlockState growth;
    private final AdjacentBlocks adjacentBlocks;
    private final Optional<IPositionRuleTest> positionTests;

    public SelfFluidGenerator(SoundEvent sound, BlockState growth, AdjacentBlocks adjacentBlocks,
                              Optional<IPositionRuleTest> positionTests) {
        this.sound = sound;
        this.growth = growth;
        this.adjacentBlocks = adjacentBlocks;
        this.positionTests = positionTests;
    }

    @Override
    public SoundEvent getSound() {
        return sound;
    }

    public BlockState getGrowth() {
        return growth;
    }

    public AdjacentBlocks getAdjacentBlocksCondition() {
        return adjacentBlocks;
    }

    public Optional<IPositionRuleTest> getPositionTests() {
        return positionTests;
    }

    public static class AdjacentBlocks {
        private final List<RuleTest> anyBlocks;
        private final List<RuleTest> sidesBlocks;
        private final RuleTest upBlock;
        private final RuleTest downBlock;

        public AdjacentBlocks(List<RuleTest> anyBlocks, List<RuleTest> sidesBlocks, RuleTest upBlock, RuleTest downBlock) {
            this.anyBlocks = anyBlocks;
            this.sidesBlocks = sidesBlocks;
            this.upBlock = upBlock;
            this.downBlock = downBlock;
        }
    }
}
