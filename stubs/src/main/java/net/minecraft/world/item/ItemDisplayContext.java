// Stand-in for Minecraft's net.minecraft.world.item.ItemDisplayContext, written from this mod's calls.
package net.minecraft.world.item;

/**
 * Unlike Minecraft's enum, this one has no constants.
 */
public enum ItemDisplayContext {
}
