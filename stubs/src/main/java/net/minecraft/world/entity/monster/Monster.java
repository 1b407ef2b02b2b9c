// Stand-in for Minecraft's net.minecraft.world.entity.monster.Monster, written from this mod's calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.PathfinderMob;

/**
 * Minecraft's Monster also implements Enemy.
 */
public abstract class Monster extends PathfinderMob {
}
