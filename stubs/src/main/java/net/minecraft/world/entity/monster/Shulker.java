// Stand-in for Minecraft's net.minecraft.world.entity.monster.Shulker, written from this mod's calls.
package net.minecraft.world.entity.monster;

/**
 * Abstract and directly under PathfinderMob here, while Minecraft's is concrete and goes through
 * AbstractGolem.
 */
public abstract class Shulker extends net.minecraft.world.entity.PathfinderMob {
}
