/*
 * Wraps BasaltColumnsFeature's m_65154_ so that a copy of its check runs first when
 * BasaltGuards.vanillaFirst allows it. In normal mode the wrapped method only runs if that check
 * passes. In SHADOW mode both results are passed to BasaltGuards.shadow and the wrapped method's
 * result is returned.
 */
package bons.furious.mixin.basalt_guards;

import bons.furious.patch.basalt_guards.BasaltGuards;

import com.google.common.collect.ImmutableList;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.BasaltColumnsFeature;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = BasaltColumnsFeature.class, remap = false)
public abstract class BasaltColumnsFeatureVanillaFirstMixin {

    /**
     * Block list consulted by bons$vanillaTest against the block below the position.
     */
    @Shadow @Final private static ImmutableList<Block> f_65150_;

    @Shadow
    private static boolean m_65163_(LevelAccessor level, int seaLevel, BlockPos pos) { throw new AssertionError(); }

    @WrapMethod(method = "m_65154_")
    private static boolean bons$vanillaFirst(
            LevelAccessor level, int seaLevel, BlockPos.MutableBlockPos pos,
            Operation<Boolean> original) {
        // When the guard is off for this class the call passes straight through, and
        // bons$vanillaTest never runs.
        if (!BasaltGuards.vanillaFirst(BasaltColumnsFeature.class))
            return original.call(level, seaLevel, pos);
        boolean vanilla = bons$vanillaTest(level, seaLevel, pos);
        if (BasaltGuards.SHADOW) {
            boolean guarded = original.call(level, seaLevel, pos);
            BasaltGuards.shadow(vanilla, guarded);
            return guarded;
        }
        // The && short-circuits, so the original is skipped whenever the check is false, and both
        // must be true to return true.
        return vanilla && original.call(level, seaLevel, pos);
    }

    @Unique
    private static boolean bons$vanillaTest(LevelAccessor level, int seaLevel, BlockPos.MutableBlockPos pos) {
        // A false m_65163_ ends the test before the mutable position is touched.
        if (!m_65163_(level, seaLevel, pos)) return false;
        // Steps the mutable position with DOWN to read the state there.
        BlockState below = level.m_8055_(pos.m_122173_(Direction.DOWN));
        // Steps back UP so the caller's pos, which original.call then receives, is where it
        // started.
        pos.m_122173_(Direction.UP);
        // Fails if the state below reports m_60795_ or its m_60734_ block is in f_65150_.
        return !below.m_60795_() && !f_65150_.contains(below.m_60734_());
    }
}
