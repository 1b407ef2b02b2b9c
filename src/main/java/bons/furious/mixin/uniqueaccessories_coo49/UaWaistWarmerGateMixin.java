/*
 * Replaces the hasWaistWarmer check inside WaistWarmerEvents.onLivingTick with
 * UaWaistWarmer.hasWaistWarmer. That method receives the entity together with the original call,
 * so it can run the original check, ignore it, or combine it with its own. Whatever it returns
 * becomes the tick handler's answer.
 */
package bons.furious.mixin.uniqueaccessories_coo49;

import bons.furious.patch.uniqueaccessories_coo49.UaWaistWarmer;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(
        targets = "net.genzyuro.uniqueaccessories.system.WaistWarmerEvents",
        remap = false
)
public abstract class UaWaistWarmerGateMixin {

    /**
     * require = 1 and allow = 1 together mean exactly one call site must match, or loading fails.
     */
    @WrapOperation(
            method = "onLivingTick(Lnet/minecraftforge/event/entity/living/LivingEvent$LivingTickEvent;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/genzyuro/uniqueaccessories/system/WaistWarmerEvents;hasWaistWarmer(Lnet/minecraft/world/entity/LivingEntity;)Z"
            ),
            require = 1,
            allow = 1,
            remap = false
    )
    private static boolean bons$uniqueaccessoriesCoo49WaistWarmer(final LivingEntity entity, final Operation<Boolean> original) {
        return UaWaistWarmer.hasWaistWarmer(entity, original);
    }

}
