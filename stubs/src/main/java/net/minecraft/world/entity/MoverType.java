// Stand-in for Minecraft's net.minecraft.world.entity.MoverType, written from this mod's calls.
package net.minecraft.world.entity;

/**
 * Unlike Minecraft's enum, this one has no constants.
 */
public enum MoverType {
}
