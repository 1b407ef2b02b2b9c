// Stand-in for MekaWeapons' meranha.mekaweapons.items.ItemMekaBow, written from this mod's calls.
package meranha.mekaweapons.items;

import net.minecraft.world.item.Item;

public class ItemMekaBow extends Item {
}
