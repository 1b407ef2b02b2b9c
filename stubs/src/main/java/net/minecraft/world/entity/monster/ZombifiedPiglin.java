// Stand-in for Minecraft's net.minecraft.world.entity.monster.ZombifiedPiglin, written from this mod's calls.
package net.minecraft.world.entity.monster;

/**
 * Minecraft's extends Zombie.
 */
public class ZombifiedPiglin extends Monster {
}
