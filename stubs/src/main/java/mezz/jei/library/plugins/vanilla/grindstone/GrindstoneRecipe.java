// Stand-in for JEI's mezz.jei.library.plugins.vanilla.grindstone.GrindstoneRecipe, written from this mod's calls.
package mezz.jei.library.plugins.vanilla.grindstone;

import java.util.List;

import mezz.jei.api.recipe.vanilla.IJeiGrindstoneRecipe;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** A grindstone recipe: the top and bottom inputs, the outputs, the experience range and its id. */
public class GrindstoneRecipe implements IJeiGrindstoneRecipe {
    private final List<ItemStack> topInputs, bottomInputs, outputs;
    private final int minXp, maxXp;
    private final ResourceLocation uid;

    public GrindstoneRecipe(List<ItemStack> topInputs, List<ItemStack> bottomInputs, List<ItemStack> outputs,
                            int minXp, int maxXp, ResourceLocation uid) {
        this.topInputs = topInputs;
        this.bottomInputs = bottomInputs;
        this.outputs = outputs;
        this.minXp = minXp;
        this.maxXp = maxXp;
        this.uid = uid;
    }
}
