/*
 * Routes the companions utility's owner-player lookup and entity-link check to OwnerWalk while
 * OwnerWalk.enabled is set, and to the original methods otherwise. The flag is read on each call,
 * so changing it takes effect on the next lookup.
 */
package bons.furious.mixin.companions_owner_coo49;

import bons.furious.patch.companions_owner_coo49.OwnerWalk;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.xylonity.companions.common.util.Util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = Util.class, remap = false)
public abstract class CompanionsOwnerWalkMixin {
    @WrapMethod(method = "computePlayer(Lnet/minecraft/world/entity/Entity;)Lnet/minecraft/world/entity/player/Player;")
    private static Player bons$companionsOwnerPlayer(Entity entity, Operation<Player> original) {
        // When enabled, the original body never runs; OwnerWalk.player alone decides the returned
        // player.
        return OwnerWalk.enabled
            ? OwnerWalk.player(entity)
            : original.call(entity);
    }

    @WrapMethod(method = "areEntitiesLinked(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;)Z")
    private static boolean bons$companionsOwnerLinked(Entity left, Entity right, Operation<Boolean> original) {
        // Same switch for the link check, with OwnerWalk.linked receiving both entities in their
        // original order.
        return OwnerWalk.enabled
            ? OwnerWalk.linked(left, right)
            : original.call(left, right);
    }
}
