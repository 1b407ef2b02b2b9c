/*
 * Swaps two calls in a living tick lambda inside ModuleMisc. getPersistentData now yields
 * PersistentPeek.stasis for the entity, and the first String key check on the returned tag goes to
 * PersistentPeek.has. Both handlers are static to match the static target method.
 */
package bons.furious.mixin.persistentpeek_coo49;

import bons.furious.patch.persistentpeek_coo49.PersistentPeek;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "com.buuz135.industrial.module.ModuleMisc", remap = false)
public abstract class PpStasisFilterMixin {

    /**
     * No ordinal is given, so every getPersistentData call in the lambda matches, and allow = 1
     * makes injection fail if there is more than one.
     */
    @Redirect(
        method = "lambda$generateFeatures$21(Lnet/minecraftforge/event/entity/living/LivingEvent$LivingTickEvent;)Z",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;getPersistentData()Lnet/minecraft/nbt/CompoundTag;"),
        require = 1,
        allow = 1)
    private static CompoundTag bons$persistentpeekCoo49StasisPeek(LivingEntity entity) {
        return PersistentPeek.stasis(entity);
    }

    @Redirect(
        method = "lambda$generateFeatures$21(Lnet/minecraftforge/event/entity/living/LivingEvent$LivingTickEvent;)Z",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128441_(Ljava/lang/String;)Z", ordinal = 0),
        require = 1,
        allow = 1)
    private static boolean bons$persistentpeekCoo49StasisHas(CompoundTag data, String key) {
        return PersistentPeek.has(data, key);
    }
}
