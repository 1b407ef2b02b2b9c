package bons.furious.mixin.vanilla_frame_budget;

import bons.furious.patch.vanilla_frame_budget.FrameBudget;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets the frame budget defer the ambient particle tick and run it later
 * from {@code m_91383_}.
 */
@Mixin(value = Minecraft.class, remap = false)
public abstract class MinecraftAmbientParticleDeferMixin
{

    /**
     * Asks the frame budget whether the ambient particle tick runs now.
     */
    @WrapWithCondition(
            method = "m_91398_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/multiplayer/ClientLevel;m_104784_(III)V"),
            require = 0)
    private boolean bons$deferAmbientParticles(ClientLevel level, int centerX, int centerY, int centerZ)
    {
        // Returning false skips the vanilla call for this tick. FrameBudget receives the same
        // level and coordinates the call would have had.
        return FrameBudget.animateTickNow(level, centerX, centerY, centerZ);
    }

    /**
     * Gives a deferred ambient particle tick its chance to run at the start
     * of the frame.
     */
    @Inject(method = "m_91383_", at = @At("HEAD"), require = 0)
    private void bons$runDeferredAmbientParticles(boolean renderLevel, CallbackInfo ci)
    {
        // HEAD runs before the task flush wrapped in MinecraftFrameTaskBudgetMixin, so a deferred
        // ambient tick gets its turn before that flush.
        FrameBudget.runDeferredAnimateTick((Minecraft)(Object)this);
    }
}
