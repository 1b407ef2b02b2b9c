/*
 * Wraps the Level m_6443_ entity search inside AvoidEntityGoal's m_8036_ and sends every call,
 * whatever class it searches for, to WrWitherScans.avoidSearch together with the original
 * operation. What that method returns is the list the goal sees, so the choice to run or skip the
 * real search is made entirely there.
 */
package bons.furious.mixin.witherreincarnated_coo49;

import bons.furious.patch.witherreincarnated_coo49.WrWitherScans;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The mobs' avoid-wither searches: the entity search of an avoid goal's canUse goes through
 * {@link WrWitherScans#avoidSearch}, which gates only searches for the wither class.
 */
@Mixin(value = AvoidEntityGoal.class, remap = false)
public abstract class AvoidWitherSearchMixin {

	@WrapOperation(method = "m_8036_", at = @At(value = "INVOKE",
			target = "Lnet/minecraft/world/level/Level;m_6443_(Ljava/lang/Class;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Ljava/util/List;"))
	private List bons$avoidSearch(final Level level, final Class<?> entityClass, final AABB bounds,
			final Predicate predicate, final Operation<List> original) {
		// The raw List and Predicate types match the wrapped call's erased descriptor; the values
		// pass through unchanged.
		return WrWitherScans.avoidSearch(level, entityClass, bounds, predicate, original);
	}
}
