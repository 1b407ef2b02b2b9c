// Stand-in for Minecraft's net.minecraft.world.entity.boss.wither.WitherBoss, written from this mod's calls.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.monster.Monster;

public class WitherBoss extends Monster {
}
