// Stand-in for Minecraft's net.minecraft.core.Direction, written from this mod's calls.
package net.minecraft.core;

public enum Direction {
    DOWN,
    UP,
    NORTH,
    SOUTH,
    WEST,
    EAST
    ;

    /** getAxis */
    public Axis m_122434_() {
        return switch (this) {
            case DOWN, UP -> Axis.Y;
            case NORTH, SOUTH -> Axis.Z;
            case WEST, EAST -> Axis.X;
        };
    }

    public enum Axis {
        X, Y, Z;

        /** isHorizontal */
        public boolean m_122479_() {
            return this != Y;
        }
    }
}
