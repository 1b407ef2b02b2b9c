// Stand-in for Cooking for Blockheads's net.blay09.mods.cookingforblockheads.menu.RecipeBookMenu, written from this mod's calls.
package net.blay09.mods.cookingforblockheads.menu;

public class RecipeBookMenu {
}
