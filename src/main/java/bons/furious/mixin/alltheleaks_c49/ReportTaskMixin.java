/*
 * Makes each ReportManager$ReportTask readable through ReportTaskView and passes the Runnable.run
 * call inside its tick to AtlLean.runTask. The getters expose the task's name, interval, last
 * reported tick and stopped flag. runTask receives that view along with the task map captured by
 * ReportManagerTasksMixin, ReportManager's current tick, and the wrapped run call as original.
 */
package bons.furious.mixin.alltheleaks_c49;

import bons.furious.patch.alltheleaks_c49.AtlLean;
import bons.furious.patch.alltheleaks_c49.ReportTaskView;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.uncandango.alltheleaks.report.ReportManager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Exposes a report task's state and lets AtlLean run the task with the
 * manager's task map and current tick.
 */
@Mixin(targets = "dev.uncandango.alltheleaks.report.ReportManager$ReportTask", remap = false)
public abstract class ReportTaskMixin implements ReportTaskView
{
    @Shadow @Final private int tickInterval;
    @Shadow @Final private String name;
    /**
     * lastTickReported and stopped are not final, so their getters return the values at the moment
     * each is called.
     */
    @Shadow private int lastTickReported;
    @Shadow private boolean stopped;

    /**
     * The four getters only read fields and never change the task's state.
     */
    @Override public String bons$atlName() { return name; }
    @Override public int bons$atlInterval() { return tickInterval; }
    @Override public int bons$atlLastRun() { return lastTickReported; }
    @Override public boolean bons$atlStopped() { return stopped; }

    /**
     * Only the Runnable.run call inside tick is wrapped, so the rest of tick keeps its own logic.
     */
    @WrapOperation(method = "tick", at = @At(value = "INVOKE", target = "Ljava/lang/Runnable;run()V"))
    private void bons$atlRun(Runnable task, Operation<Void> original)
    {
        // AtlLean.tasks() and the current tick are read fresh on each call, so every run sees the
        // tick it happens on.
        AtlLean.runTask(this, task, AtlLean.tasks(),
                ReportManager.getCurrentTick(), original);
    }
}
