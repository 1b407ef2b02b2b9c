/*
 * Stores All The Leaks' static ReportManager task map in AtlLean once the class's static
 * initialiser returns, so that AtlLean.tasks() can hand it to report tasks later.
 */
package bons.furious.mixin.alltheleaks_c49;

import bons.furious.patch.alltheleaks_c49.AtlLean;

import dev.uncandango.alltheleaks.report.ReportManager;

import java.util.Map;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ReportManager.class, remap = false)
public abstract class ReportManagerTasksMixin
{
    /**
     * Raw Map type; the final static field is shadowed only so the initialiser hook can read it.
     */
    @Shadow @Final static Map tasks;

    /** Hands the manager's task map to AtlLean once the class is initialised. */
    @Inject(method = "<clinit>", at = @At("RETURN"))
    private static void bons$atlTasks(CallbackInfo ci)
    {
        // Injected at RETURN of <clinit>, after tasks has been assigned.
        AtlLean.captureTasks(tasks);
    }
}
