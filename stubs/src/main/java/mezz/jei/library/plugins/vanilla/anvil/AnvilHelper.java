// Stand-in for JEI's mezz.jei.library.plugins.vanilla.anvil.AnvilHelper, written from this mod's calls.
package mezz.jei.library.plugins.vanilla.anvil;

import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;

public final class AnvilHelper {
    private AnvilHelper() {
    }

    /** Drops JEI's cached anvil data (the stand-in caches none). */
    public static void clearCache() {
    }

    /** The menu with the two inputs placed; the stand-in menu computes no result, so it comes back as it is. */
    public static AnvilMenu setAnvilMenu(AnvilMenu menu, ItemStack left, ItemStack right) {
        return menu;
    }
}
