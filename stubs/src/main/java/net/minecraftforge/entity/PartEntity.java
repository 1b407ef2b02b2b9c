// Stand-in for Forge's net.minecraftforge.entity.PartEntity, written from this mod's calls.
package net.minecraftforge.entity;

import net.minecraft.world.entity.Entity;

/**
 * No parent or getParent here, unlike Forge's PartEntity.
 */
public abstract class PartEntity<T extends Entity> extends Entity {
}
