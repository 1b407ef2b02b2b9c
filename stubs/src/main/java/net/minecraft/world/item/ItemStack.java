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

    private net.minecraft.nbt.CompoundTag tag;

    /** hasTag */
    public boolean m_41782_() {
        return tag != null;
    }

    /** setTag */
    public void m_41751_(net.minecraft.nbt.CompoundTag tag) {
        this.tag = tag;
    }
}
