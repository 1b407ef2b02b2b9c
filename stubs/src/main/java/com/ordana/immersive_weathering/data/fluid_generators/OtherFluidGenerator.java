// Stand-in for Immersive Weathering's com.ordana.immersive_weathering.data.fluid_generators.OtherFluidGenerator, written from this mod's calls.
package com.ordana.immersive_weathering.data.fluid_generators;

import com.ordana.immersive_weathering.data.position_tests.IPositionRuleTest;
import java.util.Optional;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest;

public class OtherFluidGenerator implements IFluidGenerator {
    private final SoundEvent sound;
    private final RuleTest target;
    private final BlockState growth;
    private final Optional<IPositionRuleTest> extraCheck;

    public OtherFluidGenerator(SoundEvent sound, RuleTest target, BlockState growth, Optional<IPositionRuleTest> extraCheck) {
        this.sound = sound;
        this.target = target;
        this.growth = growth;
        this.extraCheck = extraCheck;
    }

    @Override
    public SoundEvent getSound() {
        return sound;
    }

    public RuleTest getTarget() {
        return target;
    }

    public BlockState getGrowth() {
        return growth;
    }

    public Optional<IPositionRuleTest> getExtraCheck() {
        return extraCheck;
    }
}
