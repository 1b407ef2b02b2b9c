// Stand-in for Simply Swords' net.sweenus.simplyswords.util.ModLootTableModifiers, written from this mod's calls.
package net.sweenus.simplyswords.util;

/** Registers Simply Swords' loot table hooks (lambdas the mixins name by string). */
public class ModLootTableModifiers {
    private ModLootTableModifiers() {
    }
}
