// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootDataManager, written from this mod's calls.
package net.minecraft.world.level.storage.loot;

public class LootDataManager {
}
