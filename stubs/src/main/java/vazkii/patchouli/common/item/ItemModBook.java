// Stand-in for Patchouli's vazkii.patchouli.common.item.ItemModBook, written from this mod's calls.
package vazkii.patchouli.common.item;

import net.minecraft.world.item.Item;

/** Patchouli's own guide book item. */
public class ItemModBook extends Item {
}
