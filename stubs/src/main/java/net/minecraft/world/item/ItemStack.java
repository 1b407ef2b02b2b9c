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

    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack();

    /** getUseAnimation: item uses are not modelled here. */
    public UseAnim m_41780_() {
        return UseAnim.NONE;
    }

    /** The stack tag's compound elements, by key. */
    private final java.util.Map<String, net.minecraft.nbt.CompoundTag> elements = new java.util.HashMap<>();

    /** isEmpty: a stack of no item */
    public boolean m_41619_() {
        return item == null;
    }

    /** getTagElement */
    public net.minecraft.nbt.CompoundTag m_41737_(String key) {
        return elements.get(key);
    }

    /** getOrCreateTagElement */
    public net.minecraft.nbt.CompoundTag m_41698_(String key) {
        return elements.computeIfAbsent(key, k -> new net.minecraft.nbt.CompoundTag());
    }
}
