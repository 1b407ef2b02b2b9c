// Stand-in for Cooking for Blockheads's net.blay09.mods.cookingforblockheads.api.SourceItem, written from this mod's calls.
package net.blay09.mods.cookingforblockheads.api;

public class SourceItem {
}
