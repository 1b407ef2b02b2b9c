package bons.furious.mixin.refinedmod_coo49;

import bons.furious.patch.refinedmod_coo49.RefinedFixes;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.refinedrain.refinedmod.entity.spells.CustomWaveEntity", remap = false)
public abstract class RefinedWaveClientTerrainMixin {

    // require=2 — both sweeps must be found, so an upstream rename fails the apply
    // instead of silently leaving a sweep un-skipped.
    @Inject(method = {"extinguishNearbyFires()V", "convertLavaToCobblestone()V"}, at = @At("HEAD"), cancellable = true, require = 2, allow = 2)
    private void bons$refinedmodCoo49ClientTerrain(CallbackInfo ci) {
        // The cast through Object is needed because this class does not extend Entity. A true
        // result skips whichever sweep was called.
        if (RefinedFixes.skipSweep(((Entity) (Object) this).m_9236_(), true)) ci.cancel();
    }
}
