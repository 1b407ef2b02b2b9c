// Stand-in for Simply Swords's net.sweenus.simplyswords.util.ModLootTableModifiers, written from this mod's calls.
package net.sweenus.simplyswords.util;

public final class ModLootTableModifiers {
    private ModLootTableModifiers() {
    }
}
