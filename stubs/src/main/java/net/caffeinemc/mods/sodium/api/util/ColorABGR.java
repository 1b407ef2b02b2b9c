// Stand-in for Embeddium's net.caffeinemc.mods.sodium.api.util.ColorABGR, written from this mod's calls.
package net.caffeinemc.mods.sodium.api.util;

public final class ColorABGR {
    /** Packs the four components, 0..1 each, into one int, alpha highest, red lowest. */
    public static int pack(float r, float g, float b, float a) {
        return (int) (a * 255f) << 24 | (int) (b * 255f) << 16 | (int) (g * 255f) << 8 | (int) (r * 255f);
    }
}
