// Stand-in for Skarrier Mobs's net.mcreator.skarriermobs.init.SkarrierMobsModItems, written from this mod's calls.
package net.mcreator.skarriermobs.init;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.RegistryObject;

public class SkarrierMobsModItems {
    public static final RegistryObject<Item> RESISTEEL_HELMET = RegistryObject.standIn(new Item());
    public static final RegistryObject<Item> RESISTEEL_CHESTPLATE = RegistryObject.standIn(new Item());
    public static final RegistryObject<Item> RESISTEEL_LEGGINGS = RegistryObject.standIn(new Item());
    public static final RegistryObject<Item> RESISTEEL_BOOTS = RegistryObject.standIn(new Item());
}
