// Stand-in for Distant Horizons' com.seibel.distanthorizons.core.util.math.DhVec3f, written from this mod's calls.
package com.seibel.distanthorizons.core.util.math;

public class DhVec3f {
    public float x;
    public float y;
    public float z;

    public DhVec3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void normalize() {
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        if (length > 0) {
            x /= length;
            y /= length;
            z /= length;
        }
    }

    public float dotProduct(DhVec3f other) {
        return x * other.x + y * other.y + z * other.z;
    }
}
