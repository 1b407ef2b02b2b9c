// Stand-in for Minecraft's net.minecraft.world.entity.AgeableMob, written from this mod's calls.
package net.minecraft.world.entity;

public abstract class AgeableMob extends PathfinderMob {
}
