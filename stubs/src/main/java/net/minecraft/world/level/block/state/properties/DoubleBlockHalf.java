// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.DoubleBlockHalf, written from this mod's calls.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    UPPER, LOWER
}
