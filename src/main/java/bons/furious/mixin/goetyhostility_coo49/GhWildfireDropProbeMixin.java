/*
 * Lets a hostile wildfire's steepDropBelow check be answered by GhScans.steepDropBelow for that
 * entity, but only while the shared GhScans.probe flag is set; otherwise the original method runs
 * unchanged.
 */
package bons.furious.mixin.goetyhostility_coo49;

import bons.furious.patch.goetyhostility_coo49.GhScans;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.ratrod.goetyhostility.common.entities.hostile.HostileWildfire", remap = false)
public abstract class GhWildfireDropProbeMixin
{
    @Inject(method = "steepDropBelow()Z", at = @At("HEAD"), cancellable = true)
    private void bons$goetyhostilityDropProbe(final CallbackInfoReturnable<Boolean> info)
    {
        // A return value set at HEAD cancels the call, so the original scan never runs while probe
        // is true.
        if (GhScans.probe)
        {
            info.setReturnValue(GhScans.steepDropBelow((Entity) (Object) this));
        }
    }
}
