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

    /** setTag */
    public void m_41751_(CompoundTag tag) {
        this.tag = tag;
    }

    /** isEmpty: no item, or air */
    public boolean m_41619_() {
        return item == null || item == Items.f_41852_;
    }

    /** is(TagKey): whether the item's holder is in the tag */
    public boolean m_204117_(net.minecraft.tags.TagKey<Item> tag) {
        return !m_41619_() && item.m_204114_().m_203656_(tag);
    }

    private final java.util.Map<net.minecraft.world.item.enchantment.Enchantment, Integer> enchantments = new java.util.LinkedHashMap<>();

    /** copy */
    public ItemStack m_41777_() {
        ItemStack copy = new ItemStack(item);
        copy.tag = tag;
        copy.enchantments.putAll(enchantments);
        return copy;
    }

    /** enchant */
    public void m_41663_(net.minecraft.world.item.enchantment.Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    /** isEnchantable: every item takes enchantments here while the stack has none. */
    public boolean m_41792_() {
        return !m_41619_() && enchantments.isEmpty();
    }
}
