package bons.furious.mixin.vanilla_frame_budget;

import bons.furious.patch.vanilla_frame_budget.FrameBudget;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Gives the client's frame-task drain a budget.
 */
@Mixin(value = Minecraft.class, remap = false)
public abstract class MinecraftFrameTaskBudgetMixin
{

    /**
     * Wraps the per-frame task flush in {@code m_91383_}.
     */
    @WrapOperation(
            method = "m_91383_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Minecraft;m_18699_()V"),
            require = 0
    )
    private void bons$budgetFrameTasks(Minecraft minecraft, Operation<Void> original)
    {
        // Tasks drain only if FrameBudget calls original. Skipping it leaves them queued for a
        // later frame.
        FrameBudget.runAllTasks(minecraft, original);
    }

    /**
     * Wraps the full task drain in {@code m_91320_} so deferred work is
     * handled before it.
     */
    @WrapOperation(
            method = "m_91320_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Minecraft;m_18698_()V"),
            require = 0
    )
    private void bons$runDeferredBeforeDrop(Minecraft minecraft, Operation<Void> original)
    {
        // FrameBudget receives the full drain, so anything it deferred can run before that drain
        // empties the queue.
        FrameBudget.beforeDropAllTasks(minecraft, original);
    }
}
