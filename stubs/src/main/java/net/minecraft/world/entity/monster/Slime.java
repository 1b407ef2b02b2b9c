// Stand-in for Minecraft's net.minecraft.world.entity.monster.Slime, written from this mod's calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Mob;

public class Slime extends Mob implements Enemy {
}
