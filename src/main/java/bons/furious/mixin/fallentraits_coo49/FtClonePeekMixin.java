/*
 * Routes fallen_traits' clone tick, damage and death handlers through FtPeek.readOnly instead of
 * LivingEntity.getPersistentData for the first persistent-data read in each. The redirect must
 * match three times in all, one per listed handler, or applying the mixin fails. Because of
 * ordinal 0, any later getPersistentData call in the same handler still runs as written.
 */
package bons.furious.mixin.fallentraits_coo49;

import bons.furious.patch.fallentraits_coo49.FtPeek;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "net.kayn.fallen_traits.events.FTEvents", remap = false)
public abstract class FtClonePeekMixin {
    @Redirect(method = {
                    "onCloneTick(Lnet/minecraftforge/event/entity/living/LivingEvent$LivingTickEvent;)V",
                    "onCloneDamaged(Lnet/minecraftforge/event/entity/living/LivingHurtEvent;)V",
                    "onCloneDeath(Lnet/minecraftforge/event/entity/living/LivingDeathEvent;)V"
            },
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;getPersistentData()Lnet/minecraft/nbt/CompoundTag;",
                    ordinal = 0
            ),
            require = 3, allow = 3)
    private static CompoundTag bons$fallentraitsCoo49ClonePeek(LivingEntity entity) {
        return FtPeek.readOnly(entity);
    }
}
