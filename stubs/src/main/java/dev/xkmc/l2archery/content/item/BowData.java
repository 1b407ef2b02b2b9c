// Stand-in for L2 Archery's dev.xkmc.l2archery.content.item.BowData, written from this mod's calls.
package dev.xkmc.l2archery.content.item;

import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

/** A bow with its upgrades and enchantments. */
public record BowData(GenericBowItem item, List<?> upgrade, Map<Enchantment, Integer> ench) {
    /** The data of the bow stack (stand-in stacks carry no upgrades or enchantments). */
    public static BowData of(GenericBowItem item, ItemStack stack) {
        return new BowData(item, List.of(), Map.of());
    }

    /** The bow's stats with its upgrades and enchantments (the stand-in applies none). */
    public IBowConfig getConfig() {
        return item.config;
    }
}
