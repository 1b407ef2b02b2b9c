// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity, written from this mod's calls.
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
}
