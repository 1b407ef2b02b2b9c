// Stand-in for Minecraft's net.minecraft.world.item.Item, written from this mod's calls.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.extensions.IForgeItem;

public class Item implements ItemLike, IForgeItem {
    @Override
    public Item m_5456_() {
        return this;
    }

    /** Forge's creator mod id: the namespace of the item's registry name; the stand-in registry names no item. */
    public String getCreatorModId(ItemStack stack) {
        return null;
    }
}
