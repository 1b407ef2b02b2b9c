// Stand-in for Minecraft's net.minecraft.world.item.Item, written from this mod's calls.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.extensions.IForgeItem;

/**
 * Has no Properties constructor, unlike Minecraft's items.
 */
public class Item implements ItemLike, IForgeItem {
    @Override
    public Item m_5456_() {
        return this;
    }

    /** Forge's creator mod id: the namespace of the item's registry name; the stand-in registry names no item. */
    public String getCreatorModId(ItemStack stack) {
        return null;
    }

    /**
     * Built outside any registry, while Minecraft's item registry creates this holder.
     */
    private final net.minecraft.core.Holder.Reference<Item> builtInRegistryHolder = new net.minecraft.core.Holder.Reference<>(null, this);

    /** builtInRegistryHolder */
    public net.minecraft.core.Holder.Reference<Item> m_204114_() {
        return builtInRegistryHolder;
    }

    /** getDefaultInstance */
    public ItemStack m_7968_() {
        return new ItemStack(this);
    }

    /** canBeDepleted: the stand-in's items have no durability. */
    public boolean m_41465_() {
        return false;
    }

    /** getDescriptionId: made from the registry name; the stand-in registry names no item, so it is the default one. */
    public String m_5524_() {
        return "item.minecraft.air";
    }
}
