// Stand-in for Minecraft's net.minecraft.advancements.critereon.InventoryChangeTrigger, written from this mod's calls.
package net.minecraft.advancements.critereon;

public class InventoryChangeTrigger {
}
