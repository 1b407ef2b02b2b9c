// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntityType, written from this mod's calls.
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T extends BlockEntity> {
}
