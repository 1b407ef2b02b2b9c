package bons.furious.mixin.vanilla_inventory_index;

import bons.furious.patch.vanilla_inventory_index.ListenerIndex;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Brackets an inventory change so the criteria it notifies know its context.
 *
 * <p>When {@link ListenerIndex} is enabled, a scope is opened with the
 * player's advancements and the changed stack before the trigger runs and is
 * closed afterwards, even if the trigger throws.</p>
 */
@Mixin(value=InventoryChangeTrigger.class, remap=false)
public abstract class InventoryChangeTriggerContextMixin
{

    /**
     * WrapMethod wraps the whole trigger body, so the scope covers every criterion it notifies.
     */
    @WrapMethod(method="m_43153_")
    private void bons$noteChange(ServerPlayer player, Inventory inventory, ItemStack sourceItem, int totalSlots,
                                 int freeSlots, int filledSlots, Operation<Void> original)
    {
        // When disabled no scope is opened and the trigger runs exactly as vanilla.
        if(!ListenerIndex.enabled)
        {
            original.call(player, inventory, sourceItem, totalSlots, freeSlots, filledSlots);
            return;
        }

        // The token returned by enter is the only thing exit receives. enter runs before the
        // trigger, so criteria see this player's m_8960_ result and the changed stack.
        Object token=ListenerIndex.enter(this, player.m_8960_(), sourceItem);
        try
        {
            original.call(player, inventory, sourceItem, totalSlots, freeSlots, filledSlots);
        }
        finally
        {
            // Runs on every path once enter has returned, including when the trigger throws, so
            // enter and exit stay paired.
            ListenerIndex.exit(token);
        }
    }
}
