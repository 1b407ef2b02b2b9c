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

    /** copy */
    public ItemStack m_41777_() {
        ItemStack copy = new ItemStack(item);
        copy.tag = tag == null ? null : tag.m_6426_();
        return copy;
    }

    /** isSameItemSameTags */
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        return a.item == b.item && java.util.Objects.equals(a.tag, b.tag);
    }

    /** isEmpty: no item, or air */
    public boolean m_41619_() {
        return item == null || item == Items.f_41852_;
    }

    /** getTagElement: the compound under the key, or null */
    public CompoundTag m_41737_(String key) {
        return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null;
    }

    /** getEnchantmentTags */
    public net.minecraft.nbt.ListTag m_41785_() {
        return tag != null ? tag.m_128437_("Enchantments", 10) : new net.minecraft.nbt.ListTag();
    }
}
