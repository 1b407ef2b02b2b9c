// Stand-in for Minecraft's net.minecraft.world.entity.decoration.ArmorStand, written from this mod's calls.
package net.minecraft.world.entity.decoration;

/**
 * Abstract here, while Minecraft's ArmorStand is concrete.
 */
public abstract class ArmorStand extends net.minecraft.world.entity.LivingEntity {
}
