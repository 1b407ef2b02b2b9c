// Stand-in for Minecraft's net.minecraft.world.level.block.LeavesBlock, written from this mod's calls.
package net.minecraft.world.level.block;

public class LeavesBlock extends Block {
}
