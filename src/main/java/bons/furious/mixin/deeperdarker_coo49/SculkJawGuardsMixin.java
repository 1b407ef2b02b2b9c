/*
 * Cancels SculkJawBlock's m_7892_ at its start for any entity that DeeperDarkerFixes.jawExempt
 * accepts, so none of that method's own body runs for that entity.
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
 * Leaves entities that {@link DeeperDarkerFixes#jawExempt} exempts alone when they are inside a
 * Sculk Jaw.
 */
@Mixin(value = SculkJawBlock.class, remap = false)
public abstract class SculkJawGuardsMixin {

    /**
     * Injecting at HEAD with cancellable set lets the callback stop the method before any of its
     * code runs; the state, level and position are received but not consulted.
     */
    @Inject(method = "m_7892_", at = @At("HEAD"), cancellable = true)
    private void bons$jawSparesExempt(final BlockState state,
                                      final Level level,
                                      final BlockPos pos,
                                      final Entity entity,
                                      final CallbackInfo ci) {
        // Only the entity decides; when jawExempt returns false the original method runs
        // unchanged.
        if (DeeperDarkerFixes.jawExempt(entity)) ci.cancel();
    }
}
