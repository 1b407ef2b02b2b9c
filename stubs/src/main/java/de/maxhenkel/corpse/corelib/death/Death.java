// Stand-in for Corpse's de.maxhenkel.corpse.corelib.death.Death, written from this mod's calls.
package de.maxhenkel.corpse.corelib.death;

import java.util.ArrayList;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/**
 * Lists start empty and nothing here fills them; Corpse's deaths hold the dead player's items.
 */
public class Death {
    private final NonNullList<ItemStack> mainInventory = list();
    private final NonNullList<ItemStack> armorInventory = list();
    private final NonNullList<ItemStack> offHandInventory = list();
    private final NonNullList<ItemStack> additionalItems = list();

    private static NonNullList<ItemStack> list() {
        return new NonNullList<>(new ArrayList<>(), new ItemStack()) {
        };
    }

    public NonNullList<ItemStack> getMainInventory() {
        return mainInventory;
    }

    public NonNullList<ItemStack> getArmorInventory() {
        return armorInventory;
    }

    public NonNullList<ItemStack> getOffHandInventory() {
        return offHandInventory;
    }

    public NonNullList<ItemStack> getAdditionalItems() {
        return additionalItems;
    }
}
