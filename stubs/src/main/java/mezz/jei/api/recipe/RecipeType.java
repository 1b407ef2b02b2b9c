// Stand-in for JEI's mezz.jei.api.recipe.RecipeType, written from this mod's calls.
package mezz.jei.api.recipe;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/** A kind of recipe, by its id and the class of its recipes. */
public final class RecipeType<T> {
    private final ResourceLocation uid;
    private final Class<? extends T> recipeClass;

    public RecipeType(ResourceLocation uid, Class<? extends T> recipeClass) {
        this.uid = uid;
        this.recipeClass = recipeClass;
    }

    public ResourceLocation getUid() {
        return uid;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof RecipeType<?> type && uid.equals(type.uid) && recipeClass == type.recipeClass;
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid, recipeClass);
    }
}
