// Stand-in for Minecraft's net.minecraft.world.entity.projectile.AbstractArrow, written from this mod's calls.
package net.minecraft.world.entity.projectile;

public abstract class AbstractArrow extends Projectile {
}
