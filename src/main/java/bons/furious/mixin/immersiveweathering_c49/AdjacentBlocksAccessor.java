/*
 * Mixin accessor that reads four private fields of SelfFluidGenerator.AdjacentBlocks: two lists of
 * rule tests and the single up and down tests. Mixin generates each getter, and the prefixed names
 * keep them apart from the target's own members.
 */
package bons.furious.mixin.immersiveweathering_c49;

import java.util.List;

import net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the rule tests of {@code SelfFluidGenerator.AdjacentBlocks}. */
@Mixin(targets = "com.ordana.immersive_weathering.data.fluid_generators.SelfFluidGenerator$AdjacentBlocks", remap = false)
public interface AdjacentBlocksAccessor {

    @Accessor(value = "anyBlocks", remap = false)
    List<RuleTest> bons$iwC49AnyBlocks();

    @Accessor(value = "sidesBlocks", remap = false)
    List<RuleTest> bons$iwC49SidesBlocks();

    @Accessor(value = "upBlock", remap = false)
    RuleTest bons$iwC49UpBlock();

    @Accessor(value = "downBlock", remap = false)
    RuleTest bons$iwC49DownBlock();
}
