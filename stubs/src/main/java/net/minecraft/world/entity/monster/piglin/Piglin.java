// Stand-in for Minecraft's net.minecraft.world.entity.monster.piglin.Piglin, written from this mod's calls.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.monster.Monster;

/**
 * Minecraft's extends AbstractPiglin.
 */
public class Piglin extends Monster {
}
