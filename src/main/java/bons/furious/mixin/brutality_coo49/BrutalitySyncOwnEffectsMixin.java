/*
 * Wraps the construction of the capability sync packet and its broadcast inside the three effect
 * lambdas of the target sync handler, for add, remove and expire. Construction goes to
 * BrutalitySync.ownBuild with the effect as extra context. The send goes to
 * BrutalitySync.sendBuilt. Each receives the original operation and decides whether to run it. The
 * same call sites are also wrapped by BrutalitySyncTrackersMixin, and MixinExtras nests the two
 * wrappers, so either one's original may be the other's handler.
 */
package bons.furious.mixin.brutality_coo49;

import bons.furious.patch.brutality_coo49.BrutalitySync;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.goo.brutality.entity.capabilities.EntityCapabilities;
import net.goo.brutality.network.ClientboundSyncCapabilitiesPacket;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "net.goo.brutality.event.forge.ForgeEffectSyncHandler", remap = false)
public abstract class BrutalitySyncOwnEffectsMixin {
    /**
     * require and allow of 3 demand exactly three matched constructor calls in total across the
     * listed lambdas, or loading fails.
     */
    @WrapOperation(
            method = {
                    "lambda$onAddEffect$0(Lnet/minecraft/world/effect/MobEffect;Lnet/minecraft/world/entity/LivingEntity;Lnet/goo/brutality/entity/capabilities/EntityCapabilities$EntityEffectCap;)V",
                    "lambda$onRemoveEffect$1(Lnet/minecraft/world/effect/MobEffect;Lnet/minecraft/world/entity/LivingEntity;Lnet/goo/brutality/entity/capabilities/EntityCapabilities$EntityEffectCap;)V",
                    "lambda$onExpiredEffect$2(Lnet/minecraft/world/effect/MobEffect;Lnet/minecraft/world/entity/LivingEntity;Lnet/goo/brutality/entity/capabilities/EntityCapabilities$EntityEffectCap;)V"
            },
            at = @At(value = "NEW", target = "(ILnet/minecraft/world/entity/Entity;)Lnet/goo/brutality/network/ClientboundSyncCapabilitiesPacket;"),
            require = 3,
            allow = 3
    )
    private static ClientboundSyncCapabilitiesPacket bons$brutalityCoo49OwnBuild(int id, Entity entity, Operation<ClientboundSyncCapabilitiesPacket> original, MobEffect effect, LivingEntity target, EntityCapabilities.EntityEffectCap cap) {
        // Whatever ownBuild returns replaces the constructed packet at this point in the lambda.
        return BrutalitySync.ownBuild(id, entity, original, effect);
    }

    /**
     * Wraps the broadcast call, typed Object to match the target's parameter, again with exactly
     * three matches required.
     */
    @WrapOperation(
            method = {
                    "lambda$onAddEffect$0(Lnet/minecraft/world/effect/MobEffect;Lnet/minecraft/world/entity/LivingEntity;Lnet/goo/brutality/entity/capabilities/EntityCapabilities$EntityEffectCap;)V",
                    "lambda$onRemoveEffect$1(Lnet/minecraft/world/effect/MobEffect;Lnet/minecraft/world/entity/LivingEntity;Lnet/goo/brutality/entity/capabilities/EntityCapabilities$EntityEffectCap;)V",
                    "lambda$onExpiredEffect$2(Lnet/minecraft/world/effect/MobEffect;Lnet/minecraft/world/entity/LivingEntity;Lnet/goo/brutality/entity/capabilities/EntityCapabilities$EntityEffectCap;)V"
            },
            at = @At(value = "INVOKE", target = "Lnet/goo/brutality/network/PacketHandler;sendToAllClients(Ljava/lang/Object;)V"),
            require = 3,
            allow = 3
    )
    private static void bons$brutalityCoo49OwnSend(Object message, Operation<Void> original, MobEffect effect, LivingEntity target, EntityCapabilities.EntityEffectCap cap) {
        // sendBuilt decides whether original, the sendToAllClients call, runs for this message.
        BrutalitySync.sendBuilt(message, original);
    }
}
