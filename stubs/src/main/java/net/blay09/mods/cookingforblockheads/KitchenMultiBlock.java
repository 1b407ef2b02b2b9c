// Stand-in for Cooking for Blockheads's net.blay09.mods.cookingforblockheads.KitchenMultiBlock, written from this mod's calls.
package net.blay09.mods.cookingforblockheads;

public class KitchenMultiBlock {
}
