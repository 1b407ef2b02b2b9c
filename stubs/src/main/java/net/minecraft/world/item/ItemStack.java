// Stand-in for Minecraft's net.minecraft.world.item.ItemStack, written from this mod's calls.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;
import net.minecraft.nbt.CompoundTag;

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

    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack();

    /** getUseAnimation: item uses are not modelled here. */
    public UseAnim m_41780_() {
        return UseAnim.NONE;
    }

    private CompoundTag tag;

    /** getTag */
    public CompoundTag m_41783_() {
        return tag;
    }

    private int count = 1;

    /** getCount */
    public int m_41613_() {
        return count;
    }
}
