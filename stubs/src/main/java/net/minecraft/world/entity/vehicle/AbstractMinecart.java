// Stand-in for Minecraft's net.minecraft.world.entity.vehicle.AbstractMinecart, written from this mod's calls.
package net.minecraft.world.entity.vehicle;

public abstract class AbstractMinecart extends net.minecraft.world.entity.Entity {
}
