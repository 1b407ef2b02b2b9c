// Stand-in for Simply Swords's net.sweenus.simplyswords.loot.PityLootContext, written from this mod's calls.
package net.sweenus.simplyswords.loot;

public final class PityLootContext {
    private PityLootContext() {
    }
}
