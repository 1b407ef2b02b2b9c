package bons.furious.mixin.summonity_coo49;

import bons.furious.patch.summonity_coo49.DragonParts;

import com.fevzi.summonity.entity.SummonedStardustDragonEntity;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/*
 * DragonParts - the body update and body attack reads reuse the stored part list
 * while DragonParts.usable accepts it for the current game time. ensureBodyChain
 * always reads fresh and reseeds the memo, and a part spawn clears it.
 */
@Mixin(targets = "com.fevzi.summonity.entity.SummonedStardustDragonEntity", remap = false)
public abstract class SummonityDragonPartsMixin {

	/**
	 * Per-entity memo. Null means nothing is stored, both at start and after a part spawn.
	 */
	@Unique
	private List<?> bons$summonityCoo49Parts;

	/**
	 * The game time when the list was stored. It is compared with the current time in
	 * DragonParts.usable.
	 */
	@Unique
	private long bons$summonityCoo49PartsAt;

	@WrapOperation(
			method = {"updateBodyFromPath()V", "tickBodyAttack()V"},
			at = @At(value = "INVOKE", target = "Lcom/fevzi/summonity/entity/SummonedStardustDragonEntity;getDragonParts(Lnet/minecraft/server/level/ServerLevel;)Ljava/util/List;"),
			require = 2,
			allow = 2
	)
	private List<?> bons$summonityCoo49PartsKept(SummonedStardustDragonEntity self, ServerLevel level, Operation<List<?>> original) {
		if (!DragonParts.enabled) {
			return original.call(self, level);
		}
		// m_46467_ is the level's game time, so the memo is checked against the current tick.
		final long now = level.m_46467_();
		final List<?> parts = this.bons$summonityCoo49Parts;
		if (DragonParts.usable(parts, this.bons$summonityCoo49PartsAt, now)) {
			// Counts reads that reuse the memo.
			DragonParts.REUSES.incrementAndGet();
			return parts;
		}
		// On a miss the fresh list and its time replace the memo.
		final List<?> fresh = original.call(self, level);
		this.bons$summonityCoo49Parts = fresh;
		this.bons$summonityCoo49PartsAt = now;
		return fresh;
	}

	// ensureBodyChain always reads fresh and seeds the memo for the later reads.
	@WrapOperation(
			method = "ensureBodyChain()V",
			at = @At(value = "INVOKE", target = "Lcom/fevzi/summonity/entity/SummonedStardustDragonEntity;getDragonParts(Lnet/minecraft/server/level/ServerLevel;)Ljava/util/List;"),
			require = 1,
			allow = 1
	)
	private List<?> bons$summonityCoo49PartsFresh(SummonedStardustDragonEntity self, ServerLevel level, Operation<List<?>> original) {
		final List<?> parts = original.call(self, level);
		// When disabled the memo is left as it was and is not reseeded.
		if (DragonParts.enabled) {
			this.bons$summonityCoo49Parts = parts;
			this.bons$summonityCoo49PartsAt = level.m_46467_();
		}
		return parts;
	}

	// A part spawn changes the list, so the memo is dropped.
	@Inject(method = "spawnPart(II)V", at = @At("HEAD"), require = 1, allow = 1)
	private void bons$summonityCoo49PartSpawned(final int spawnIndex, final int partIndex, final CallbackInfo callbackInfo) {
		// Only the list is cleared and the timestamp stays, so usable sees a null list until the
		// next fresh read.
		this.bons$summonityCoo49Parts = null;
	}
}
