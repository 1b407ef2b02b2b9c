// Stand-in for L2 Archery's dev.xkmc.l2archery.content.item.GenericBowItem, written from this mod's calls.
package dev.xkmc.l2archery.content.item;

import net.minecraft.world.item.Item;

public class GenericBowItem extends Item {
    /** The bow's own stats. */
    final IBowConfig config;

    public GenericBowItem(IBowConfig config) {
        this.config = config;
    }
}
