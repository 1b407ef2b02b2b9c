/*
 * Routes Curios's predicate-based findFirstCurio and findCurios on the inventory wrapper through
 * the shared CuriosPredicateLookups code. Each wrapped call hands over the wrapper itself, its
 * handler map, its wearer, the predicate and Curios's original method as an operation. The duck
 * getters expose the same two fields to code that holds the wrapper only as
 * CuriosFirstMatchWrapperDuck.
 */
package bons.furious.mixin.curios_presence;

import bons.furious.patch.curios_presence.CuriosFirstMatchWrapperDuck;
import bons.furious.patch.curios_presence.CuriosPredicateLookups;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.common.capability.CurioInventoryCapability;

/// Adapts Curios's wrapper to the shared predicate lookups.
@Mixin(value = CurioInventoryCapability.CurioInventoryWrapper.class, remap = false)
public abstract class CurioInventoryWrapperFirstMatchMixin
        implements CuriosFirstMatchWrapperDuck {

    /// Curios's wrapper state handed to the predicate lookups.
    @Shadow
    Map<String, ICurioStacksHandler> curios;

    /**
     * Shadowed wearer field, passed along with the handler map as the owner of each lookup.
     */
    @Shadow
    LivingEntity wearer;

    /**
     * Duck getter for the handler map.
     */
    @Override
    public Map<String, ICurioStacksHandler> bons$firstMatchCurios() {
        // Returns the field itself, so callers see the wrapper's current handlers.
        return curios;
    }

    /**
     * Duck getter for the wearer.
     */
    @Override
    public LivingEntity bons$firstMatchWearer() {
        return wearer;
    }

    /// Routes the predicate first-match lookup through the shared lookups.
    @WrapMethod(method = "findFirstCurio(Ljava/util/function/Predicate;)Ljava/util/Optional;")
    private Optional<SlotResult> bons$firstMatch(
            Predicate<ItemStack> predicate,
            Operation<Optional<SlotResult>> operation) {
        // The original search is passed as the operation, so the shared lookup has Curios's own
        // result available.
        return CuriosPredicateLookups.wrapperFirst(
                this, curios, wearer, predicate, operation);
    }

    /// Routes the collecting overload the same way.
    @WrapMethod(method = "findCurios(Ljava/util/function/Predicate;)Ljava/util/List;")
    private List<SlotResult> bons$allMatch(
            Predicate<ItemStack> predicate,
            Operation<List<SlotResult>> operation) {
        // Same arguments as the single-match path, for the overload that collects every matching
        // slot.
        return CuriosPredicateLookups.wrapperAll(
                this, curios, wearer, predicate, operation);
    }
}
