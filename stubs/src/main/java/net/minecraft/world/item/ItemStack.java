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
        // Gives null for EMPTY here, while Minecraft's getItem gives air for any empty stack.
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

    /** hasTag */
    public boolean m_41782_() {
        return tag != null;
    }

    /** copy */
    public ItemStack m_41777_() {
        // Empty stacks are copied too, while Minecraft's copy gives EMPTY.
        ItemStack copy = new ItemStack(item);
        copy.tag = tag == null ? null : tag.m_6426_();
        copy.count = count;
        return copy;
    }

    /**
     * Always 1, since nothing here changes it, unlike Minecraft's setCount, grow and shrink.
     */
    private int count = 1;

    /** getCount */
    public int m_41613_() {
        return count;
    }

    /** getTagElement: the compound under the key of the stack's tag, null without one */
    public CompoundTag m_41737_(String key) {
        return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null;
    }

    /** getOrCreateTagElement */
    public CompoundTag m_41698_(String key) {
        CompoundTag element = m_41737_(key);
        if (element == null) {
            if (tag == null) tag = new CompoundTag();
            element = new CompoundTag();
            tag.m_128365_(key, element);
        }
        return element;
    }

    /** is(TagKey): whether the item's holder is in the tag */
    public boolean m_204117_(net.minecraft.tags.TagKey<Item> tag) {
        return !m_41619_() && item.m_204114_().m_203656_(tag);
    }

    private final java.util.Map<net.minecraft.world.item.enchantment.Enchantment, Integer> enchantments = new java.util.LinkedHashMap<>();

    /** enchant */
    public void m_41663_(net.minecraft.world.item.enchantment.Enchantment enchantment, int level) {
        // Kept outside the tag, unlike Minecraft, which appends to the tag's Enchantments list, so
        // getEnchantmentTags never sees it.
        enchantments.put(enchantment, level);
    }

    /** isEnchantable: every item takes enchantments here while the stack has none. */
    public boolean m_41792_() {
        return !m_41619_() && enchantments.isEmpty();
    }

    /** isSameItemSameTags */
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        return a.item == b.item && java.util.Objects.equals(a.tag, b.tag);
    }

    /** getEnchantmentTags */
    public net.minecraft.nbt.ListTag m_41785_() {
        return tag != null ? tag.m_128437_("Enchantments", 10) : new net.minecraft.nbt.ListTag();
    }

    /** Forge: whether the stack's capabilities match the given ones; the stand-in stack carries none. */
    public boolean areCapsCompatible(net.minecraftforge.common.capabilities.CapabilityDispatcher other) {
        return other == null;
    }

    /** isSameItemSameTags: the same item and equal tags. */
    public static boolean m_41656_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && java.util.Objects.equals(a.m_41783_(), b.m_41783_());
    }

    private net.minecraftforge.common.capabilities.ICapabilityProvider capabilities;

    private boolean capabilitiesGathered;

    /** getCapability: what the capabilities its item gives the stack (Forge's initCapabilities) answer. */
    public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(net.minecraftforge.common.capabilities.Capability<T> cap) {
        // Gathered on the first call with no saved data, while Forge gathers them when the stack
        // is made.
        if (!capabilitiesGathered) {
            capabilitiesGathered = true;
            capabilities = item == null ? null : item.initCapabilities(this, null);
        }
        return capabilities == null ? net.minecraftforge.common.util.LazyOptional.empty() : capabilities.getCapability(cap, null);
    }
}
