/*
 * Cancels SculkJawBlock's m_7892_ at its start whenever DeeperDarkerFixes.jawBiting accepts the
 * jaw's block state, so the method body runs only while that check fails.
 */
package bons.furious.mixin.deeperdarker_coo49;

import bons.furious.patch.deeperdarker_coo49.DeeperDarkerFixes;

import com.kyanite.deeperdarker.content.blocks.SculkJawBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips a Sculk Jaw's entity handling while {@link DeeperDarkerFixes#jawBiting} reports its state
 * as already biting, so a jaw bites only once.
 */
@Mixin(value = SculkJawBlock.class, remap = false)
public abstract class SculkJawSingleBiteMixin {

    /**
     * Shares its target and HEAD injection point with the exempt-entity mixin on the same class; a
     * cancel from either one is enough to skip the original method.
     */
    @Inject(method = "m_7892_", at = @At("HEAD"), cancellable = true)
    private void bons$jawBitesOnce(final BlockState state,
                                   final Level level,
                                   final BlockPos pos,
                                   final Entity entity,
                                   final CallbackInfo ci) {
        // Only the state is checked here; the entity, level and position play no part.
        if (DeeperDarkerFixes.jawBiting(state)) ci.cancel();
    }
}
