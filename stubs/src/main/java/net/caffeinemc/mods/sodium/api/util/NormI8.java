// Stand-in for Embeddium's net.caffeinemc.mods.sodium.api.util.NormI8, written from this mod's calls.
package net.caffeinemc.mods.sodium.api.util;

public final class NormI8 {
    /** Packs a normal, -1..1 per component, into one signed byte each. */
    public static int pack(float x, float y, float z) {
        return ((int) (x * 127f) & 0xFF) | ((int) (y * 127f) & 0xFF) << 8 | ((int) (z * 127f) & 0xFF) << 16;
    }
}
