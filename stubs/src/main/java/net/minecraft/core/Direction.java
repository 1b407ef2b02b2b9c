// Stand-in for Minecraft's net.minecraft.core.Direction, written from this mod's calls.
package net.minecraft.core;

public enum Direction {
    DOWN,
    UP,
    NORTH,
    SOUTH,
    WEST,
    EAST
}
