/*
 * Post-processes the hash codes that All The Leaks' Trackable hashing strategy computes for weak
 * references. Each result and its reference go to AtlLean.spreadDead, and its return value becomes
 * the hash.
 */
package bons.furious.mixin.alltheleaks_c49;

import bons.furious.patch.alltheleaks_c49.AtlLean;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import java.lang.ref.WeakReference;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Passes the weak reference hash of Trackable's strategy through AtlLean.spreadDead. */
@Mixin(targets = "dev.uncandango.alltheleaks.mixin.Trackable$1", remap = false)
public abstract class TrackableStrategyMixin
{
    /**
     * argsOnly binds the method's WeakReference argument, so spreadDead sees the same reference
     * the hash was computed for.
     */
    @ModifyReturnValue(method = "hashCode(Ljava/lang/ref/WeakReference;)I", at = @At("RETURN"))
    private int bons$atlSpreadDead(int hash, @Local(argsOnly = true) WeakReference<?> key)
    {
        return AtlLean.spreadDead(hash, key);
    }
}
