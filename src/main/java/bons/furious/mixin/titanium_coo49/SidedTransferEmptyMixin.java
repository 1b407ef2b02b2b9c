/*
 * Wraps the isValidForAnySlot call inside SidedInventoryComponent.transfer. Three things must all
 * hold for the call to be skipped: TitaniumSidedTransfer.enabled is on, the blueprint stack
 * answers true to m_41619_, and fillsOnRead returns false for the handler. In that case skipped()
 * is recorded and -1 is returned in place of the lookup. In every other case the original call
 * runs with the same arguments.
 */
package bons.furious.mixin.titanium_coo49;

import bons.furious.patch.titanium_coo49.TitaniumSidedTransfer;

import com.hrznstudio.titanium.component.inventory.SidedInventoryComponent;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = SidedInventoryComponent.class, remap = false)
public abstract class SidedTransferEmptyMixin {

    @WrapOperation(
            method = "transfer(Lcom/hrznstudio/titanium/util/FacingUtil$Sideness;"
                    + "Lnet/minecraftforge/items/IItemHandler;"
                    + "Lnet/minecraftforge/items/IItemHandler;I)Z",
            at = @At(value = "INVOKE",
                    target = "Lcom/hrznstudio/titanium/component/inventory/"
                            + "SidedInventoryComponent;isValidForAnySlot("
                            + "Lnet/minecraftforge/items/IItemHandler;"
                            + "Lnet/minecraft/world/item/ItemStack;)I"),
            require = 1,
            allow = 1
    )
    private int bons$titaniumSidedTransferEmpty(SidedInventoryComponent component,
                                                IItemHandler handler,
                                                ItemStack blueprint,
                                                Operation<Integer> original) {
        // Because && short-circuits, fillsOnRead is only called when the flag is on and m_41619_
        // is true.
        if (TitaniumSidedTransfer.enabled && blueprint.m_41619_()
                && !TitaniumSidedTransfer.fillsOnRead(handler)) {
            TitaniumSidedTransfer.skipped();
            // transfer receives -1 as the int result of isValidForAnySlot.
            return -1;
        }
        // The receiver goes first because the wrapped call is an instance method, and
        // Operation.call takes the receiver followed by the arguments.
        return original.call(component, handler, blueprint);
    }
}
