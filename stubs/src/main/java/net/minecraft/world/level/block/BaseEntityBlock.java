// Stand-in for Minecraft's net.minecraft.world.level.block.BaseEntityBlock, written from this mod's calls.
package net.minecraft.world.level.block;

public abstract class BaseEntityBlock extends Block {
}
