// Stand-in for Minecraft's net.minecraft.world.item.UseAnim, written from this mod's calls.
package net.minecraft.world.item;

/**
 * Holds only four of Minecraft's constants, so the ordinals differ.
 */
public enum UseAnim {
    NONE, EAT, BOW, CROSSBOW
}
