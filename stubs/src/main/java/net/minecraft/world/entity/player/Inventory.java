// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory, written from this mod's calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.NonNullList;

public class Inventory implements Container {
    /** player */
    public final Player f_35978_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    /** getItem: the stand-in inventory holds no items. */
    @Override
    public ItemStack m_8020_(int slot) {
        return ItemStack.f_41583_;
    }

    /** armor */
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
}
