// Stand-in for Minecraft's net.minecraft.world.entity.PathfinderMob, written from this mod's calls.
package net.minecraft.world.entity;

public abstract class PathfinderMob extends Mob {
}
