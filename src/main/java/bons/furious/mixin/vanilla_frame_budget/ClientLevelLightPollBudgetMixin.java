package bons.furious.mixin.vanilla_frame_budget;

import bons.furious.patch.vanilla_frame_budget.FrameBudget;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Deque;

import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Gives the lighting task drain in {@code m_194141_} a frame budget.
 */
@Mixin(value = ClientLevel.class, remap = false)
public abstract class ClientLevelLightPollBudgetMixin
{

    /**
     * Routes the queue size read through the frame budget.
     */
    @WrapOperation(
            method = "m_194141_",
            at = @At(value = "INVOKE", target = "Ljava/util/Deque;size()I"),
            require = 0
    )
    private int bons$lightBudgetStart(Deque<Runnable> tasks, Operation<Integer> original)
    {
        // Size and poll are wrapped separately. With require = 0 either wrap can fail to apply
        // alone, so FrameBudget must not assume the other is active.
        return FrameBudget.lightQueueSize(tasks, original);
    }

    /**
     * Routes each task poll through the frame budget.
     */
    @WrapOperation(
            method = "m_194141_",
            at = @At(value = "INVOKE", target = "Ljava/util/Deque;poll()Ljava/lang/Object;"),
            require = 0
    )
    private Object bons$lightBudgetPoll(Deque<Runnable> tasks, Operation<Object> original)
    {
        // The value returned here is what the drain loop treats as the next task, so it must match
        // what Deque.poll could return.
        return FrameBudget.lightPoll(tasks, original);
    }
}
