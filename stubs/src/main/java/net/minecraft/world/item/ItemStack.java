// Stand-in for Minecraft's net.minecraft.world.item.ItemStack, written from this mod's calls.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public class ItemStack {
    private final Item item;

    /** A stack of no item. */
    public ItemStack() {
        this(null);
    }

    public ItemStack(ItemLike item) {
        this.item = item == null ? null : item.m_5456_();
    }

    /** getItem */
    public Item m_41720_() {
        return item;
    }

    /** copy */
    public ItemStack m_41777_() {
        return new ItemStack(item);
    }
}
