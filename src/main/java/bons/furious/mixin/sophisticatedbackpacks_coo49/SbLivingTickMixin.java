/*
 * Replaces three entity-flag checks in the backpack addition handler: two in the living-update
 * handler and one in removeBackpackUuid. While SbEntityData.enabled is set, each wrapper reads its
 * own fixed flag name through SbEntityData.flag; otherwise it calls the handler's own check
 * unchanged. The switch is read on every call, so a change takes effect at the next check. No
 * state is kept in this mixin.
 */
package bons.furious.mixin.sophisticatedbackpacks_coo49;

import bons.furious.patch.sophisticatedbackpacks_coo49.SbEntityData;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.LivingEntity;
import net.p3pp3rf1y.sophisticatedbackpacks.common.EntityBackpackAdditionHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = EntityBackpackAdditionHandler.class, remap = false)
public abstract class SbLivingTickMixin {
    // onLivingUpdate: read the pendingBackpackAddition flag through SbEntityData when enabled.
    @WrapOperation(method = "onLivingUpdate(Lnet/minecraftforge/event/entity/living/LivingEvent$LivingTickEvent;)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/p3pp3rf1y/sophisticatedbackpacks/common/EntityBackpackAdditionHandler;"
                            + "hasPendingBackpackAddition(Lnet/minecraft/world/entity/LivingEntity;)Z"),
            require = 1, allow = 1)
    private static boolean bons$sophisticatedbackpacksPendingCheck(final LivingEntity entity,
                                                                   final Operation<Boolean> original) {
        // Example: with enabled true, a zombie's tick asks SbEntityData.flag(zombie,
        // "pendingBackpackAddition"), and the handler's own hasPendingBackpackAddition is not
        // invoked for that check.
        return SbEntityData.enabled
                ? SbEntityData.flag(entity, "pendingBackpackAddition")
                : original.call(entity);
    }

    // onLivingUpdate: read the spawnedWithJukeboxUpgrade flag through SbEntityData when enabled.
    @WrapOperation(method = "onLivingUpdate(Lnet/minecraftforge/event/entity/living/LivingEvent$LivingTickEvent;)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/p3pp3rf1y/sophisticatedbackpacks/common/EntityBackpackAdditionHandler;"
                            + "hasSpawnedJukeboxUpgrade(Lnet/minecraft/world/entity/LivingEntity;)Z"),
            require = 1, allow = 1)
    private static boolean bons$sophisticatedbackpacksJukeboxCheck(final LivingEntity entity,
                                                                   final Operation<Boolean> original) {
        // Because require and allow are both 1, loading fails if onLivingUpdate contains zero
        // calls to hasSpawnedJukeboxUpgrade, or more than one.
        return SbEntityData.enabled
                ? SbEntityData.flag(entity, "spawnedWithJukeboxUpgrade")
                : original.call(entity);
    }

    // removeBackpackUuid: read the spawnedWithBackpack flag through SbEntityData when enabled.
    @WrapOperation(method = "removeBackpackUuid(Lnet/minecraft/world/entity/monster/Monster;Lnet/minecraft/world/level/Level;)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/p3pp3rf1y/sophisticatedbackpacks/common/EntityBackpackAdditionHandler;"
                            + "hasSpawnedBackpack(Lnet/minecraft/world/entity/LivingEntity;)Z"),
            require = 1, allow = 1)
    private static boolean bons$sophisticatedbackpacksSpawnedCheck(final LivingEntity entity,
                                                                   final Operation<Boolean> original) {
        // This check sits in removeBackpackUuid rather than the tick path. With the switch off,
        // the original hasSpawnedBackpack result passes through untouched.
        return SbEntityData.enabled
                ? SbEntityData.flag(entity, "spawnedWithBackpack")
                : original.call(entity);
    }
}
