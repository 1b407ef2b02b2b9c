// Stand-in for Moonlight's net.mehvahdjukaar.moonlight.api.util.math.colors.RGBColor, written from this mod's calls.
package net.mehvahdjukaar.moonlight.api.util.math.colors;

public class RGBColor {
    private final int rgb;

    public RGBColor(int rgb) {
        this.rgb = rgb;
    }

    public int toInt() {
        return rgb;
    }

    /** The colour in CIE L*a*b* (sRGB, D65). */
    public LABColor asLAB() {
        double r = linear((rgb >> 16 & 255) / 255.0), g = linear((rgb >> 8 & 255) / 255.0), b = linear((rgb & 255) / 255.0);
        double x = f((0.4124 * r + 0.3576 * g + 0.1805 * b) / 0.95047);
        double y = f(0.2126 * r + 0.7152 * g + 0.0722 * b);
        double z = f((0.0193 * r + 0.1192 * g + 0.9505 * b) / 1.08883);
        return new LABColor(116 * y - 16, 500 * (x - y), 200 * (y - z), rgb >>> 24);
    }

    private static double linear(double c) {
        return c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }

    private static double f(double t) {
        return t > 216.0 / 24389 ? Math.cbrt(t) : (24389.0 / 27 * t + 16) / 116;
    }
}
