/*
 * Changes the entity source that the Mutant Monsters spawn prevention handler iterates over. The
 * single getAllEntities call inside onEntitySpawn is handed, with the level and the spawning
 * entity, to SpawnLimitIndex, which receives the original call as an Operation and returns the
 * iterable to use.
 */
package bons.furious.mixin.mutantmonsters_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Replaces the getAllEntities() result used by the spawn limit check with
 *  the one SpawnLimitIndex provides for the spawning entity. */
@Mixin(targets = "fuzs.mutantmonsters.handler.SpawningPreventionHandler", remap = false)
public abstract class SpawnLimitMixin {

    /**
     * require and allow of 1 make the mixin fail to apply unless exactly one such call site exists
     * in the method.
     */
    @WrapOperation(method = "onEntitySpawn(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/MobSpawnType;)Lfuzs/puzzleslib/api/event/v1/core/EventResult;", at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;m_8583_()Ljava/lang/Iterable;", remap = false), remap = false, require = 1, allow = 1)
    private static Iterable<?> bons$typedEntities(ServerLevel level, Operation<Iterable<?>> getAllEntities, @Local(argsOnly = true) Entity entity) {
        return bons.furious.patch.mutantmonsters_c49.SpawnLimitIndex.entities(level, entity, getAllEntities);
    }
}
