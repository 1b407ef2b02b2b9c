/*
 * Routes Curios's item-based findFirstCurio and findCurios on the inventory wrapper through the
 * shared CuriosItemLookups code. Each wrapped call passes the wrapper, its handler map, its
 * wearer, the item and Curios's original method as an operation. The duck getters expose the same
 * fields to callers that hold the wrapper only as CuriosPresenceWrapperDuck.
 */
package bons.furious.mixin.curios_presence;

import bons.furious.patch.curios_presence.CuriosItemLookups;
import bons.furious.patch.curios_presence.CuriosPresenceWrapperDuck;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.common.capability.CurioInventoryCapability;

/// Adapts Curios's concrete wrapper state to the shared item lookups.
@Mixin(value = CurioInventoryCapability.CurioInventoryWrapper.class, remap = false)
public abstract class CurioInventoryWrapperPresenceMixin
        implements CuriosPresenceWrapperDuck {

    /// Curios's slot handlers by identifier.
    @Shadow
    Map<String, ICurioStacksHandler> curios;

    /// The wrapper's wearer.
    @Shadow
    LivingEntity wearer;

    /**
     * Duck getter for the handler map.
     */
    @Override
    public Map<String, ICurioStacksHandler> bons$presenceCurios() {
        // Returns the field itself, so callers see current handlers.
        return curios;
    }

    /**
     * Duck getter for the wearer.
     */
    @Override
    public LivingEntity bons$presenceWearer() {
        // Reads the field directly rather than through a wearer accessor.
        return wearer;
    }

    /// Routes the item first-match lookup through the shared item lookups.
    @WrapMethod(method = "findFirstCurio(Lnet/minecraft/world/item/Item;)Ljava/util/Optional;")
    private Optional<SlotResult> bons$presenceFirst(
            Item item,
            Operation<Optional<SlotResult>> operation) {
        // The original item search is passed as the operation, so the shared lookup has Curios's
        // own result available.
        return CuriosItemLookups.wrapperFirst(
                this, curios, wearer, item, operation);
    }

    /// Routes the collecting item lookup the same way.
    @WrapMethod(method = "findCurios(Lnet/minecraft/world/item/Item;)Ljava/util/List;")
    private List<SlotResult> bons$presenceAll(
            Item item,
            Operation<List<SlotResult>> operation) {
        // Mirrors the single-match path, for the overload returning every slot holding the item.
        return CuriosItemLookups.wrapperAll(
                this, curios, wearer, item, operation);
    }
}
