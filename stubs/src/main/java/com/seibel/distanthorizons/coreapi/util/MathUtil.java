// Stand-in for Distant Horizons' com.seibel.distanthorizons.coreapi.util.MathUtil, written from this mod's calls.
package com.seibel.distanthorizons.coreapi.util;

public class MathUtil {
    /** An approximate 1 / sqrt(x). */
    public static float fastInvSqrt(float x) {
        return (float) (1.0 / Math.sqrt(x));
    }
}
