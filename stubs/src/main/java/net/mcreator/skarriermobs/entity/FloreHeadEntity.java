// Stand-in for Skarrier Mobs's net.mcreator.skarriermobs.entity.FloreHeadEntity, written from this mod's calls.
package net.mcreator.skarriermobs.entity;

import net.minecraft.world.entity.monster.Monster;

public abstract class FloreHeadEntity extends Monster {
}
