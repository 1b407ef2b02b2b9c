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

    /** isEmpty */
    public boolean m_41619_() {
        return item == null || item == Items.f_41852_;
    }

    /** is(Item) */
    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    /** getTags: the stand-in's items carry no tags. */
    public java.util.stream.Stream<net.minecraft.tags.TagKey<Item>> m_204131_() {
        return java.util.stream.Stream.empty();
    }
}
