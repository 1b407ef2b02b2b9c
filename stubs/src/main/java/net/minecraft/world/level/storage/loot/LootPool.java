// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootPool, written from this mod's calls.
package net.minecraft.world.level.storage.loot;

public class LootPool {
    /** A pool under construction. */
    public static class Builder {
    }
}
