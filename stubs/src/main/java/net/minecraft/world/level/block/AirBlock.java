// Stand-in for Minecraft's net.minecraft.world.level.block.AirBlock, written from this mod's calls.
package net.minecraft.world.level.block;

public class AirBlock extends Block {
}
