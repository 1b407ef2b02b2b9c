// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu, written from this mod's calls.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;

public abstract class AbstractContainerMenu {
    /** slots */
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();

    /** getSlot */
    public Slot m_38853_(int index) {
        return f_38839_.get(index);
    }

    /** broadcastChanges: syncing to listeners is networking, not modelled here. */
    public void m_38946_() {
    }
}
