// Stand-in for Minecraft's net.minecraft.world.Container, written from this mod's calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    /** getItem */
    ItemStack m_8020_(int slot);

    /** getContainerSize: a container that does not say has no slots. */
    default int m_6643_() {
        // The game declares this abstract.
        return 0;
    }

    /** setChanged: nothing listens here. */
    default void m_6596_() {
    }
}
