// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantment, written from this mod's calls.
package net.minecraft.world.item.enchantment;

public class Enchantment {
    /** getMaxLevel */
    public int m_6586_() {
        return 1;
    }

    /** isTreasureOnly */
    public boolean m_6589_() {
        return false;
    }
}
