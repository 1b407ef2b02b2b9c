/*
 * Wraps two calls that All The Leaks makes when the server closes: the explicit garbage collection
 * and the clearing of dead tracked references. Each one is routed through AtlLean. Each wrapper
 * passes the original call as an Operation, so AtlLean controls running it, and the garbage
 * collection's boolean result is whatever AtlLean returns.
 */
package bons.furious.mixin.alltheleaks_c49;

import bons.furious.patch.alltheleaks_c49.AtlLean;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.uncandango.alltheleaks.events.common.GameBusEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = GameBusEvent.class, remap = false)
public abstract class WorldCloseGcMixin
{
    /** Routes the explicit GC on server close through AtlLean. */
    @WrapOperation(method = "onClosedServer",
            at = @At(value = "INVOKE",
                     target = "Ldev/uncandango/alltheleaks/feature/common/mods/minecraft/MemoryMonitor;runExplicitGc()Z"))
    private static boolean bons$atlCloseGc(Operation<Boolean> original)
    {
        // AtlLean's return value replaces runExplicitGc's result inside onClosedServer.
        return AtlLean.worldCloseGc(original);
    }

    /** Routes the clearing of dead tracked references on server close through AtlLean. */
    @WrapOperation(method = "onClosedServer",
            at = @At(value = "INVOKE",
                     target = "Ldev/uncandango/alltheleaks/mixin/Trackable;clearNullReferences()V"))
    private static void bons$atlCloseClear(Operation<Void> original)
    {
        // Both wrappers sit inside onClosedServer, so the garbage collection and the clearing keep
        // the order in which that method calls them; these hooks do not reorder them.
        AtlLean.worldCloseClear(original);
    }
}
