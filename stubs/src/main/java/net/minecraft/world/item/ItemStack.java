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
        return new ItemStack(item);
    }

    private int count = 1;

    /** getCount */
    public int m_41613_() {
        return count;
    }

    /** The stack tag's compound elements, by key. */
    private final java.util.Map<String, net.minecraft.nbt.CompoundTag> elements = new java.util.HashMap<>();

    /** getTagElement */
    public net.minecraft.nbt.CompoundTag m_41737_(String key) {
        return elements.get(key);
    }

    /** getOrCreateTagElement */
    public net.minecraft.nbt.CompoundTag m_41698_(String key) {
        return elements.computeIfAbsent(key, k -> new net.minecraft.nbt.CompoundTag());
    }

    private net.minecraftforge.common.capabilities.ICapabilityProvider capabilities;
    private boolean capabilitiesGathered;

    /** getCapability: what the capabilities its item gives the stack (Forge's initCapabilities) answer. */
    public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(net.minecraftforge.common.capabilities.Capability<T> cap) {
        if (!capabilitiesGathered) {
            capabilitiesGathered = true;
            capabilities = item == null ? null : item.initCapabilities(this, null);
        }
        return capabilities == null ? net.minecraftforge.common.util.LazyOptional.empty() : capabilities.getCapability(cap, null);
    }
}
