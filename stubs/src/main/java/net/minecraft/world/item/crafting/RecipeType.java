// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeType, written from this mod's calls.
package net.minecraft.world.item.crafting;

/**
 * Has no built-in types, unlike Minecraft's.
 */
public interface RecipeType<T extends Recipe<?>> {
}
