// Stand-in for Minecraft's net.minecraft.world.item.crafting.Recipe, written from this mod's calls.
package net.minecraft.world.item.crafting;

import net.minecraft.world.Container;
import net.minecraft.world.level.Level;

/**
 * Declares only matches, unlike Minecraft's.
 */
public interface Recipe<C extends Container> {
    /** matches */
    boolean m_5818_(C container, Level level);
}
