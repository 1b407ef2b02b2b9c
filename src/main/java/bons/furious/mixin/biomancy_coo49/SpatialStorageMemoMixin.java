/*
 * Three hooks share SpatialMemo's per-level store. The HEAD hook on getInstance asks for a kept
 * storage and cancels with it when one is found. The RETURN hook remembers what getInstance
 * returns, and the TAIL hook on close forgets the closing instance.
 */
package bons.furious.mixin.biomancy_coo49;

import bons.furious.patch.biomancy_coo49.SpatialMemo;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Memoizes {@code SpatialShapeStorage.getInstance} per level: a kept storage is returned early,
 * a freshly returned one is remembered, and closing a storage forgets it.
 */
@Pseudo
@Mixin(targets = "com.github.elenterius.biomancy.world.spatial.SpatialShapeStorage", remap = false)
public abstract class SpatialStorageMemoMixin {

    @Inject(method = "getInstance", at = @At("HEAD"), cancellable = true)
    private static void bons$keptStorage(ServerLevel level, CallbackInfoReturnable<Object> cir) {
        Object kept = SpatialMemo.storage(level);
        // A null lets the original getInstance run, and its result then reaches the RETURN hook. A
        // cancel here returns before the method's own return points, so kept storages are not
        // remembered again.
        if (kept != null) cir.setReturnValue(kept);
    }

    @Inject(method = "getInstance", at = @At("RETURN"))
    private static void bons$keepStorage(ServerLevel level, CallbackInfoReturnable<Object> cir) {
        SpatialMemo.remember(level, cir.getReturnValue());
    }

    @Inject(method = "close", at = @At("TAIL"))
    private void bons$forgetStorage(CallbackInfo ci) {
        // The storage being closed is itself the key that is dropped.
        SpatialMemo.forget(this);
    }
}
