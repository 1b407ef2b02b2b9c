// Stand-in for Minecraft's net.minecraft.world.item.crafting.AbstractCookingRecipe, written from this mod's calls.
package net.minecraft.world.item.crafting;

import net.minecraft.world.Container;
import net.minecraft.world.level.Level;

public abstract class AbstractCookingRecipe implements Recipe<Container> {
    /** ingredient */
    protected final Ingredient f_43729_;

    /**
     * Keeps only the ingredient, while Minecraft's also holds a result, experience and cooking
     * time.
     */
    public AbstractCookingRecipe(Ingredient ingredient) {
        this.f_43729_ = ingredient;
    }

    /** matches: the ingredient accepts the input slot. */
    @Override
    public boolean m_5818_(Container container, Level level) {
        return f_43729_.test(container.m_8020_(0));
    }
}
