// Stand-in for Cooking for Blockheads's net.blay09.mods.cookingforblockheads.registry.CookingRegistry, written from this mod's calls.
package net.blay09.mods.cookingforblockheads.registry;

public class CookingRegistry {
}
