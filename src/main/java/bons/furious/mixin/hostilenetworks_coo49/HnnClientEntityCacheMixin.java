/*
 * Puts HnnClientCache in front of ClientEntityCache and hands it the target's shared CACHE map.
 * While HnnClientCache.enabled is set, lookups first ask HnnClientCache.hit and fall back to the
 * original computeIfAbsent only when that returns null. Start-phase client ticks go to
 * HnnClientCache.tick instead of the original tick.
 */
package bons.furious.mixin.hostilenetworks_coo49;

import bons.furious.patch.hostilenetworks_coo49.HnnClientCache;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(targets = "dev.shadowsoffire.hostilenetworks.util.ClientEntityCache", remap = false)
public abstract class HnnClientEntityCacheMixin {

	@Shadow
	@Final
	private static Map<Level, Map<EntityType<?>, LivingEntity>> CACHE;

	@WrapMethod(method = "computeIfAbsent(Lnet/minecraft/world/entity/EntityType;Lnet/minecraft/world/level/Level;Lnet/minecraft/nbt/CompoundTag;)Lnet/minecraft/world/entity/LivingEntity;")
	private static LivingEntity bons$hostilenetworksCoo49Lookup(final EntityType<?> type, final Level level, final CompoundTag tag,
		final Operation<LivingEntity> operation) {
		if (HnnClientCache.enabled) {
			final var entity = HnnClientCache.hit(CACHE, type, level);

			if (entity != null) {
				return entity;
			}
		}

		// Reached when the flag is off or the hit returned null; the original then runs with all
		// three arguments, including the tag that hit never sees.
		return operation.call(type, level, tag);
	}

	@WrapMethod(method = "tick(Lnet/minecraftforge/event/TickEvent$ClientTickEvent;)V")
	private static void bons$hostilenetworksCoo49Tick(final TickEvent.ClientTickEvent event, final Operation<Void> operation) {
		// Only the START phase is taken over, and it returns without calling the original; END
		// phase ticks, and every tick while disabled, still reach the original method.
		if (HnnClientCache.enabled && event.phase == TickEvent.Phase.START) {
			HnnClientCache.tick(CACHE);
			return;
		}

		operation.call(event);
	}
}
