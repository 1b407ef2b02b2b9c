// Stand-in for Minecraft's net.minecraft.world.phys.shapes.BitSetDiscreteVoxelShape, written from this mod's calls.
// Named only as a class this mod looks up by name.
package net.minecraft.world.phys.shapes;

public class BitSetDiscreteVoxelShape extends DiscreteVoxelShape {
}
