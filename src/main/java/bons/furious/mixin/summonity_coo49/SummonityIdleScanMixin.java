/*
 * Intercepts the entity-list query (Level.m_6443_ with a class, box and predicate) made in the
 * target-search methods of twenty summoned-minion classes and hands it to IdleScans.search. The
 * scanning minion and the original query, as an operation IdleScans can call, are passed along
 * with the query's own arguments.
 */
package bons.furious.mixin.summonity_coo49;

import bons.furious.patch.summonity_coo49.IdleScans;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/*
 * Idle scans - the minions' target-search entity scans are routed through
 * IdleScans together with the scanning minion.
 */
@Mixin(targets = {
		"com.fevzi.summonity.entity.SummonedCherryBlossomSwarmEntity",
		"com.fevzi.summonity.entity.SummonedCopperGolemEntity",
		"com.fevzi.summonity.entity.SummonedCrystalWispEntity",
		"com.fevzi.summonity.entity.SummonedGnomeEntity",
		"com.fevzi.summonity.entity.SummonedImpEntity",
		"com.fevzi.summonity.entity.SummonedMagicMirrorEntity",
		"com.fevzi.summonity.entity.SummonedMiniatureSunEntity",
		"com.fevzi.summonity.entity.SummonedParrotEntity",
		"com.fevzi.summonity.entity.SummonedPrismaticLanternEntity",
		"com.fevzi.summonity.entity.SummonedSanguineBatEntity",
		"com.fevzi.summonity.entity.SummonedSculkMiteEntity",
		"com.fevzi.summonity.entity.SummonedShulklingEntity",
		"com.fevzi.summonity.entity.SummonedSimpleTurretEntity",
		"com.fevzi.summonity.entity.SummonedSlimeEntity",
		"com.fevzi.summonity.entity.SummonedSpiderEntity",
		"com.fevzi.summonity.entity.SummonedStardustDragonEntity",
		"com.fevzi.summonity.entity.SummonedTarotCardEntity",
		"com.fevzi.summonity.entity.SummonedUltraSnifferEntity",
		"com.fevzi.summonity.entity.SummonedVirentiumCubeEntity",
		"com.fevzi.summonity.entity.SummonedWarriorsArsenalEntity"
}, remap = false)
public abstract class SummonityIdleScanMixin {

	// The three descriptors cover the target-search methods found across these classes; require =
	// 1 and allow = 1 mean exactly one matching call site must be found in each target class, or
	// applying the mixin fails.
	@WrapOperation(
			method = {
					"getActiveTarget(Lnet/minecraft/world/entity/player/Player;D)Lnet/minecraft/world/entity/LivingEntity;",
					"getActiveTarget(Lnet/minecraft/world/entity/player/Player;)Lnet/minecraft/world/entity/LivingEntity;",
					"findTarget(Lnet/minecraft/world/entity/player/Player;D)Lnet/minecraft/world/entity/LivingEntity;"
			},
			at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;m_6443_(Ljava/lang/Class;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Ljava/util/List;"),
			require = 1,
			allow = 1
	)
	private List<?> bons$summonityCoo49IdleScan(final Level level, final Class<?> entityClass, final AABB aabb, final Predicate<?> predicate, final Operation<List<?>> original) {
		// The cast through Object is needed because the mixin class is not an Entity at compile
		// time; at runtime this is the minion itself.
		return IdleScans.search((Entity) (Object) this, level, entityClass, aabb, predicate, original);
	}
}
