// Stand-in for JEI's mezz.jei.common.platform.IPlatformRecipeHelper, written from this mod's calls.
package mezz.jei.common.platform;

import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.item.ItemStack;

public interface IPlatformRecipeHelper {
    /** What the grindstone makes of the two items. */
    ItemStack getGrindstoneResult(GrindstoneMenu grindstone, ItemStack topInput, ItemStack bottomInput);
}
