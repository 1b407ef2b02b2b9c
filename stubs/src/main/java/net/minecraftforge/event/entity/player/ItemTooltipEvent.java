// Stand-in for Forge's net.minecraftforge.event.entity.player.ItemTooltipEvent, written from this mod's calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

public class ItemTooltipEvent extends Event {
    private final ItemStack itemStack;

    /** The tooltip of a stack (player, lines and flags are not modelled here). */
    public ItemTooltipEvent(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    private final java.util.List<net.minecraft.network.chat.Component> toolTip = new java.util.ArrayList<>();

    /** The tooltip's lines, which listeners may change. */
    public java.util.List<net.minecraft.network.chat.Component> getToolTip() {
        return toolTip;
    }
}
