// Stand-in for Minecraft's net.minecraft.world.SimpleContainer, written from this mod's calls.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    /** items */
    private final NonNullList<ItemStack> f_19147_;

    /**
     * m_6643_ still gives 0, unlike the game's.
     */
    public SimpleContainer(int size) {
        this.f_19147_ = NonNullList.m_122780_(size, ItemStack.f_41583_);
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return f_19147_.get(slot);
    }
}
