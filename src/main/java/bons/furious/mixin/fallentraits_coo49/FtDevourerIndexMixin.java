/*
 * Calls FtDevourers.seen with the capability and its entity after MobTraitCap.tick runs, so
 * FtDevourers hears of each capability that completes a tick.
 */
package bons.furious.mixin.fallentraits_coo49;

import bons.furious.patch.fallentraits_coo49.FtDevourers;

import dev.xkmc.l2hostility.content.capability.mob.MobTraitCap;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "dev.xkmc.l2hostility.content.capability.mob.MobTraitCap", remap = false)
public abstract class FtDevourerIndexMixin {
    /**
     * TAIL injects before the method's final return, so a tick that leaves through an earlier
     * return does not reach this call.
     */
    @Inject(method = "tick(Lnet/minecraft/world/entity/LivingEntity;)V", at = @At("TAIL"), require = 1, allow = 1)
    private void bons$fallentraitsCoo49DevourerSeen(LivingEntity entity, CallbackInfo info) {
        FtDevourers.seen((MobTraitCap) (Object) this, entity);
    }
}
