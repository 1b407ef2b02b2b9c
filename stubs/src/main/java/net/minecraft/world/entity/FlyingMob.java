// Stand-in for Minecraft's net.minecraft.world.entity.FlyingMob, written from this mod's calls.
package net.minecraft.world.entity;

public abstract class FlyingMob extends Mob {
}
