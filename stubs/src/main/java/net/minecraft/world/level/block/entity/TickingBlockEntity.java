// Stand-in for Minecraft's net.minecraft.world.level.block.entity.TickingBlockEntity, written from this mod's calls.
package net.minecraft.world.level.block.entity;

public interface TickingBlockEntity {
}
