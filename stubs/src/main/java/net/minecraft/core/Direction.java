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

    /** getNearest: the direction closest to the vector (the largest component; DOWN for none) */
    public static Direction m_122366_(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax == 0.0 && ay == 0.0 && az == 0.0) return DOWN;
        if (ay >= ax && ay >= az) return y > 0 ? UP : DOWN;
        if (az >= ax) return z > 0 ? SOUTH : NORTH;
        return x > 0 ? EAST : WEST;
    }
}
