// Stand-in for Bens Sharks' net.mcreator.sharks.item.SpetumItem, written from this mod's calls.
package net.mcreator.sharks.item;

import net.minecraft.world.item.Item;

public class SpetumItem extends Item {
}
