// Stand-in for Minecraft's net.minecraft.world.inventory.AnvilMenu, written from this mod's calls.
package net.minecraft.world.inventory;

public class AnvilMenu extends AbstractContainerMenu {
    /** cost */
    private int cost;

    /** getCost */
    public int m_39028_() {
        // Never set here, so it is always 0.
        return cost;
    }
}
