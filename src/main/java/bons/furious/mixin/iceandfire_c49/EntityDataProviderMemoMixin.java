/*
 * Puts EntityDataMemo in front of EntityDataProvider.getCapability and keeps it in step with the
 * provider's cache map. Each Map.remove in removeCachedEntry and in the getCapability listener
 * lambda, and the Map.clear in removeCachedEntry, is reported to EntityDataMemo with the same map
 * and key before the original map call runs. This lets the memo drop whatever the map drops.
 */
package bons.furious.mixin.iceandfire_c49;

import bons.furious.patch.iceandfire_c49.EntityDataMemo;

import com.github.alexthe666.iceandfire.entity.props.EntityData;
import com.github.alexthe666.iceandfire.entity.props.EntityDataProvider;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.util.LazyOptional;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = EntityDataProvider.class, remap = false)
public abstract class EntityDataProviderMemoMixin {

	@WrapMethod(method = "getCapability(Lnet/minecraft/world/entity/Entity;)Lnet/minecraftforge/common/util/LazyOptional;", remap = false)
	private static LazyOptional<EntityData> bons$memoLookup(final Entity entity, final Operation<LazyOptional<EntityData>> operation) {
		// The whole lookup is delegated; EntityDataMemo.lookup receives the original as an
		// Operation and decides whether and when to call it.
		return EntityDataMemo.lookup(entity, operation);
	}

	/**
	 * require and allow of 2 demand exactly two Map.remove calls in removeCachedEntry, and both
	 * are wrapped.
	 */
	@WrapOperation(
		method = "removeCachedEntry(Lnet/minecraft/world/entity/Entity;)V",
		require = 2,
		allow = 2,
		remap = false,
		at = @At(
			value = "INVOKE",
			target = "Ljava/util/Map;remove(Ljava/lang/Object;)Ljava/lang/Object;",
			remap = false))
	private static Object bons$memoRemoved(final Map<Object, Object> cache, final Object key, final Operation<Object> operation) {
		// Reporting first means EntityDataMemo is told about the key while the entry is still in
		// the map.
		EntityDataMemo.removed(cache, key);
		return operation.call(cache, key);
	}

	@WrapOperation(
		method = "removeCachedEntry(Lnet/minecraft/world/entity/Entity;)V",
		require = 1,
		allow = 1,
		remap = false,
		at = @At(
			value = "INVOKE",
			target = "Ljava/util/Map;clear()V",
			remap = false))
	private static void bons$memoCleared(final Map<Object, Object> cache, final Operation<Void> operation) {
		EntityDataMemo.cleared(cache);
		operation.call(cache);
	}

	@WrapOperation(
		method = "lambda$getCapability$3(Ljava/util/Map;ILnet/minecraftforge/common/util/LazyOptional;)V",
		require = 1,
		allow = 1,
		remap = false,
		at = @At(
			value = "INVOKE",
			target = "Ljava/util/Map;remove(Ljava/lang/Object;)Ljava/lang/Object;",
			remap = false))
	private static Object bons$memoListenerRemoved(final Map<Object, Object> cache, final Object key, final Operation<Object> operation) {
		EntityDataMemo.removed(cache, key);
		return operation.call(cache, key);
	}
}
