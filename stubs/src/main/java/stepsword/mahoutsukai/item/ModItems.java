// Stand-in for Mahou Tsukai's stepsword.mahoutsukai.item.ModItems, written from this mod's calls.
package stepsword.mahoutsukai.item;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
    public static final RegistryObject<Item> theripper = RegistryObject.standIn(new Item());
}
