// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeManager, written from this mod's calls.
package net.minecraft.world.item.crafting;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import java.util.ArrayList;
import java.util.List;

public class RecipeManager {
    /** recipes, by type and id */
    private Map<RecipeType<?>, Map<ResourceLocation, Recipe<?>>> f_44007_ = Collections.emptyMap();

    /** getRecipeFor: the first recipe of the type, in the table's order, that matches the input. */
    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
        return this.<C, T>m_44054_(type).values().stream().filter(recipe -> recipe.m_5818_(container, level)).findFirst();
    }

    /** byType */
    @SuppressWarnings("unchecked")
    private <C extends Container, T extends Recipe<C>> Map<ResourceLocation, T> m_44054_(RecipeType<T> type) {
        return (Map<ResourceLocation, T>) (Map<?, ?>) f_44007_.getOrDefault(type, Collections.emptyMap());
    }

    /** getAllRecipesFor: the type's recipes, in the table's order. */
    public <C extends Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) {
        return new ArrayList<>(this.<C, T>m_44054_(type).values());
    }
}
