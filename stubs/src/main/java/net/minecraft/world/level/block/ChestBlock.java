// Stand-in for Minecraft's net.minecraft.world.level.block.ChestBlock, written from this mod's calls.
package net.minecraft.world.level.block;

public class ChestBlock extends BaseEntityBlock {
}
