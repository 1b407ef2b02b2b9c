/*
 * Intercepts the explicit garbage collection that All The Leaks runs while it builds its crash
 * report, and hands that call to AtlLean.crashReportGc.
 */
package bons.furious.mixin.alltheleaks_c49;

import bons.furious.patch.alltheleaks_c49.AtlLean;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.uncandango.alltheleaks.events.common.ModEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = ModEvent.class, remap = false)
public abstract class CrashReportGcMixin
{
    /** Routes the explicit GC of the crash report through AtlLean. */
    @WrapOperation(method = "generateReportForCrashReport",
            at = @At(value = "INVOKE",
                     target = "Ldev/uncandango/alltheleaks/feature/common/mods/minecraft/MemoryMonitor;runExplicitGc()Z"))
    private static boolean bons$atlCrashGc(Operation<Boolean> original)
    {
        // original is the wrapped runExplicitGc call, which AtlLean can run. The boolean AtlLean
        // returns replaces that call's result inside generateReportForCrashReport.
        return AtlLean.crashReportGc(original);
    }
}
