// Stand-in for Unique Accessories' net.genzyuro.uniqueaccessories.registry.UAItems, written from this mod's calls.
package net.genzyuro.uniqueaccessories.registry;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.RegistryObject;

public class UAItems {
    public static final RegistryObject<Item> WAIST_WARMER = RegistryObject.standIn(new Item());
}
