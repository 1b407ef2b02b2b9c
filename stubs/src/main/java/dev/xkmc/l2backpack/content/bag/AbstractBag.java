// Stand-in for L2 Backpack's dev.xkmc.l2backpack.content.bag.AbstractBag, written from this mod's calls.
package dev.xkmc.l2backpack.content.bag;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractBag extends Item {
    /** The bag's contents (the stand-in reads none from the stack). */
    public NonNullList<ItemStack> getContent(ItemStack stack) {
        return NonNullList.m_122779_();
    }
}
