// Stand-in for JEI's mezz.jei.api.runtime.IIngredientManager, written from this mod's calls.
package mezz.jei.api.runtime;

import java.util.Collection;

import net.minecraft.world.item.ItemStack;

public interface IIngredientManager {
    Collection<ItemStack> getAllItemStacks();
}
