/*
 * Hooks three points of the client's BigOutlines.pick. The head of pick starts a new ray in
 * OutlineSteps, and the head of the per-step lambda records the step's position, ray ends and
 * range. The block state read inside that lambda is wrapped: a position OutlineSteps.seen reports
 * as visited in this pick yields OutlineSteps.SKIPPED instead of a real read.
 */
package bons.furious.mixin.create_outline_coo49;

import bons.furious.patch.create_outline_coo49.OutlineSteps;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.simibubi.create.foundation.block.BigOutlines;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * During one outline pick, a block position already seen by {@link OutlineSteps} is not read again; the step gets
 * {@link OutlineSteps#SKIPPED} instead.
 */
@Mixin(value = BigOutlines.class, remap = false)
public abstract class BigOutlineDedupeMixin {

    @Inject(method = "pick", at = @At("HEAD"))
    private static void bons$newRay(CallbackInfo ci) {
        // Starting at the head of pick resets the state before any step of the same pick is
        // recorded.
        OutlineSteps.begin();
    }

    @Inject(method = "lambda$pick$0", at = @At("HEAD"))
    private static void bons$newStep(Minecraft mc, Vec3 start, Vec3 end, double range, BlockPos movingPos,
            CallbackInfoReturnable<Boolean> cir) {
        // Injecting at the lambda's head records the step before the wrapped read below runs
        // within the same call.
        OutlineSteps.step(movingPos, start, end, range);
    }

    /**
     * The target is named by its descriptor with the unmapped name m_8055_, since remap is off for
     * this mixin.
     */
    @WrapOperation(method = "lambda$pick$0", require = 1, allow = 1, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/multiplayer/ClientLevel;m_8055_(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/block/state/BlockState;"))
    private static BlockState bons$readOnce(ClientLevel level, BlockPos pos, Operation<BlockState> original) {
        if (OutlineSteps.seen(pos)) {
            // Shadow mode still performs the real read so it can be compared against the skip.
            if (OutlineSteps.SHADOW) {
                // The real state is still read and handed to shadow for comparison, but the caller
                // receives SKIPPED either way.
                OutlineSteps.shadow(original.call(level, pos), level, pos);
            }
            return OutlineSteps.SKIPPED;
        }
        return original.call(level, pos);
    }

}
