// Stand-in for Minecraft's net.minecraft.world.entity.NeutralMob, written from this mod's calls.
package net.minecraft.world.entity;

/**
 * Declares none of Minecraft's methods.
 */
public interface NeutralMob {
}
