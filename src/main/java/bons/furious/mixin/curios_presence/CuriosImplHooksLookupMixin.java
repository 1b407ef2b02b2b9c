package bons.furious.mixin.curios_presence;

import bons.furious.patch.curios_presence.CuriosInventoryLookup;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.util.LazyOptional;

import org.spongepowered.asm.mixin.Mixin;

import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.mixin.CuriosImplMixinHooks;

/// Wraps Curios's inventory lookup hook.
@Mixin(value = CuriosImplMixinHooks.class, remap = false)
public abstract class CuriosImplHooksLookupMixin {

    /// Resolves the wearer's inventory through the shared inventory lookup,
    /// which is handed the original operation.
    @WrapMethod(method = "getCuriosInventory")
    private static LazyOptional<ICuriosItemHandler> bons$keptInventory(
            LivingEntity wearer,
            Operation<LazyOptional<ICuriosItemHandler>> operation) {
        // Every call of the hook goes through the shared lookup. Curios's original runs only if
        // that lookup calls the operation.
        return CuriosInventoryLookup.inventory(wearer, operation);
    }
}
