// Stand-in for Minecraft's net.minecraft.world.level.block.LiquidBlock, written from this mod's calls.
package net.minecraft.world.level.block;

public class LiquidBlock extends Block {
}
