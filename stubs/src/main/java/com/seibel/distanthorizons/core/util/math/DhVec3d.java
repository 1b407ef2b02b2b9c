// Stand-in for Distant Horizons' com.seibel.distanthorizons.core.util.math.DhVec3d, written from this mod's calls.
package com.seibel.distanthorizons.core.util.math;

public class DhVec3d {
    public double x;
    public double y;
    public double z;

    public DhVec3d() {
    }

    public DhVec3d(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
