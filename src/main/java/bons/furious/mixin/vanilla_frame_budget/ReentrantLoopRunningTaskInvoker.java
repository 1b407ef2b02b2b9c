package bons.furious.mixin.vanilla_frame_budget;

import bons.furious.patch.vanilla_frame_budget.FrameBudget;

import net.minecraft.util.thread.ReentrantBlockableEventLoop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes vanilla's {@code m_18767_()}, whether the event loop is currently
 * running a task.
 */
@Mixin(value = ReentrantBlockableEventLoop.class, remap = false)
public interface ReentrantLoopRunningTaskInvoker extends FrameBudget.RunningTaskProbe
{
    /**
     * Mixin adds this interface to the event loop, so a cast to RunningTaskProbe calls m_18767_
     * directly.
     */
    @Override
    @Invoker("m_18767_")
    boolean bons$runningTask();
}
