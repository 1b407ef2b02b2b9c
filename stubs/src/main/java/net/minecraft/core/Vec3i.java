// Stand-in for Minecraft's net.minecraft.core.Vec3i, written from this mod's calls.
package net.minecraft.core;

public class Vec3i {
    private int x;
    private int y;
    private int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** setX */
    protected Vec3i m_142451_(int x) {
        this.x = x;
        return this;
    }

    /** setY */
    protected Vec3i m_142448_(int y) {
        this.y = y;
        return this;
    }

    /** setZ */
    protected Vec3i m_142443_(int z) {
        this.z = z;
        return this;
    }

    /** getX */
    public int m_123341_() {
        return x;
    }

    /** getY */
    public int m_123342_() {
        return y;
    }

    /** getZ */
    public int m_123343_() {
        return z;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof Vec3i v && x == v.x && y == v.y && z == v.z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    /** distSqr */
    public double m_123331_(Vec3i other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }
}
