/*
 * While FaceLoops.enabled is set, FaceLoops.any answers two static MultifaceBlock checks over the
 * shadowed direction array. The two differ only in the flag: true for the any-face check and false
 * for the vacant-face check. With the switch off, neither hook sets a result and the original
 * bodies run.
 */
package bons.furious.mixin.vanilla_lookup_loops;

import bons.furious.patch.vanilla_lookup_loops.FaceLoops;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Answers the multiface face checks through {@link FaceLoops} when enabled.
 */
@Mixin(value=MultifaceBlock.class, remap=false)
public abstract class MultifaceBlockFaceLoopMixin
{

    /**
     * The same direction array is handed to FaceLoops by both hooks.
     */
    @Shadow @Final protected static Direction[] f_153806_;

    @Inject(method="m_153960_", at=@At("HEAD"), cancellable=true)
    private static void bons$hasAnyFace(BlockState state, CallbackInfoReturnable<Boolean> cir)
    {
        if(FaceLoops.enabled)
        {
            // Setting a return value at HEAD cancels the original body, so this result is final.
            cir.setReturnValue(FaceLoops.any(state, f_153806_, true));
        }
    }

    @Inject(method="m_153962_", at=@At("HEAD"), cancellable=true)
    private static void bons$hasAnyVacantFace(BlockState state, CallbackInfoReturnable<Boolean> cir)
    {
        if(FaceLoops.enabled)
        {
            cir.setReturnValue(FaceLoops.any(state, f_153806_, false));
        }
    }
}
