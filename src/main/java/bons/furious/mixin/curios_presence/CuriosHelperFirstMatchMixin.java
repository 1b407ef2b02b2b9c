/*
 * Wraps CuriosHelper's three predicate searches and sends each one to its CuriosPredicateLookups
 * counterpart, together with the helper itself, the arguments and the original method. The wrapper
 * returns whatever the counterpart returns, so CuriosPredicateLookups decides whether and how the
 * original search runs.
 */
package bons.furious.mixin.curios_presence;

import bons.furious.patch.curios_presence.CuriosPredicateLookups;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.apache.commons.lang3.tuple.ImmutableTriple;
import org.spongepowered.asm.mixin.Mixin;

import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.common.CuriosHelper;

/// Routes CuriosHelper's predicate lookups through the shared predicate lookups.
@Mixin(value = CuriosHelper.class, remap = false)
public abstract class CuriosHelperFirstMatchMixin {

    /**
     * Full descriptors pin each overload. findEquippedCurio takes the predicate first, while the
     * other two take the entity first, and each order is kept when passing on.
     */
    @WrapMethod(method = "findEquippedCurio(Ljava/util/function/Predicate;Lnet/minecraft/world/entity/LivingEntity;)Ljava/util/Optional;")
    private Optional<ImmutableTriple<String, Integer, ItemStack>> bons$firstMatchEquipped(
            Predicate<ItemStack> filter, LivingEntity wearer,
            Operation<Optional<ImmutableTriple<String, Integer, ItemStack>>> operation) {
        // this is the CuriosHelper instance, handed on so the lookup can use the helper it came
        // from.
        return CuriosPredicateLookups.helperEquipped(this, filter, wearer, operation);
    }

    /**
     * Returns the first matching slot as an Optional, as the original does.
     */
    @WrapMethod(method = "findFirstCurio(Lnet/minecraft/world/entity/LivingEntity;Ljava/util/function/Predicate;)Ljava/util/Optional;")
    private Optional<SlotResult> bons$firstMatchFirst(LivingEntity wearer, Predicate<ItemStack> filter,
            Operation<Optional<SlotResult>> operation) {
        return CuriosPredicateLookups.helperFirst(this, wearer, filter, operation);
    }

    /**
     * Returns every matching slot as a List, so any replacement result must keep that shape.
     */
    @WrapMethod(method = "findCurios(Lnet/minecraft/world/entity/LivingEntity;Ljava/util/function/Predicate;)Ljava/util/List;")
    private List<SlotResult> bons$firstMatchAll(LivingEntity wearer, Predicate<ItemStack> filter,
            Operation<List<SlotResult>> operation) {
        return CuriosPredicateLookups.helperAll(this, wearer, filter, operation);
    }
}
