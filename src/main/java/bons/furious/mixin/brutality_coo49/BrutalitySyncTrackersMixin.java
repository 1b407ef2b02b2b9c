/*
 * Wraps the same packet construction and sendToAllClients call in the three effect lambdas as
 * BrutalitySyncOwnEffectsMixin, routing them to BrutalitySync.scopeBuild and scopeSend. Unlike
 * that mixin, the build wrapper passes no effect. The send wrapper passes the lambda's
 * LivingEntity argument, so the send can take the affected entity into account. Since both mixins
 * wrap identical call sites, their wrappers nest, and each may receive the other as its original.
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
public abstract class BrutalitySyncTrackersMixin {
    /**
     * Matches the constructor taking an int and an Entity; those two arguments arrive first, then
     * the Operation, then the lambda's arguments.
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
    private static ClientboundSyncCapabilitiesPacket bons$brutalityCoo49ScopeBuild(int id, Entity entity, Operation<ClientboundSyncCapabilitiesPacket> original, MobEffect effect, LivingEntity target, EntityCapabilities.EntityEffectCap cap) {
        // scopeBuild gets only the id, the entity and the original constructor; effect and cap are
        // not used here.
        return BrutalitySync.scopeBuild(id, entity, original);
    }

    /**
     * require and allow of 3 demand exactly three matched broadcast calls across the listed
     * lambdas.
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
    private static void bons$brutalityCoo49ScopeSend(Object message, Operation<Void> original, MobEffect effect, LivingEntity target, EntityCapabilities.EntityEffectCap cap) {
        // target is taken from the enclosing lambda's arguments, captured after the Operation, and
        // decides nothing here by itself; scopeSend chooses whether and how original runs.
        BrutalitySync.scopeSend(message, original, target);
    }
}
