// Stand-in for Minecraft's net.minecraft.world.level.block.CropBlock, written from this mod's calls.
package net.minecraft.world.level.block;

public class CropBlock extends Block {
}
