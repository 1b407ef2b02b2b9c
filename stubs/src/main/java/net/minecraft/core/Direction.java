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

    /** getNearest: the direction whose normal lies closest to (x, y, z); NORTH for a zero vector. */
    public static Direction m_122366_(double x, double y, double z) {
        Direction best = NORTH;
        // Minecraft casts the vector to float and needs a dot above Float.MIN_VALUE to move off
        // NORTH; this compares doubles starting from negative infinity.
        double most = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = switch (d) {
                case DOWN -> -y;
                case UP -> y;
                case NORTH -> -z;
                case SOUTH -> z;
                case WEST -> -x;
                case EAST -> x;
            };
            if (dot > most) {
                most = dot;
                best = d;
            }
        }
        return best;
    }
}
