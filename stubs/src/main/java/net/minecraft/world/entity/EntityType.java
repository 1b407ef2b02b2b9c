// Stand-in for Minecraft's net.minecraft.world.entity.EntityType, written from this mod's calls.
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
}
