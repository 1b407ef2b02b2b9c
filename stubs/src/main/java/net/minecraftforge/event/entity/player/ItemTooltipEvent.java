// Stand-in for Forge's net.minecraftforge.event.entity.player.ItemTooltipEvent, written from this mod's calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;
import java.util.List;
import net.minecraft.network.chat.Component;

public class ItemTooltipEvent extends Event {
    private final ItemStack itemStack;

    /** The tooltip of a stack with no lines yet (player and flags are not modelled here). */
    public ItemTooltipEvent(ItemStack itemStack) {
        this(itemStack, new java.util.ArrayList<>());
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    private final List<Component> toolTip;

    public ItemTooltipEvent(ItemStack itemStack, List<Component> toolTip) {
        this.itemStack = itemStack;
        this.toolTip = toolTip;
    }

    public List<Component> getToolTip() {
        return toolTip;
    }
}
