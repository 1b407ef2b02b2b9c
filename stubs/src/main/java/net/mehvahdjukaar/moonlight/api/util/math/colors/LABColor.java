// Stand-in for Moonlight's net.mehvahdjukaar.moonlight.api.util.math.colors.LABColor, written from this mod's calls.
package net.mehvahdjukaar.moonlight.api.util.math.colors;

public class LABColor {
    private final double l;
    private final double a;
    private final double b;
    private final int alpha;

    LABColor(double l, double a, double b, int alpha) {
        this.l = l;
        this.a = a;
        this.b = b;
        this.alpha = alpha;
    }

    /** The colour a share {@code amount} of the way towards {@code other}. */
    public LABColor mixWith(LABColor other, float amount) {
        return new LABColor(l + (other.l - l) * amount, a + (other.a - a) * amount, b + (other.b - b) * amount, alpha);
    }

    /** The colour back in sRGB. */
    public RGBColor asRGB() {
        double fy = (l + 16) / 116, fx = fy + a / 500, fz = fy - b / 200;
        double x = inverse(fx) * 0.95047, y = inverse(fy), z = inverse(fz) * 1.08883;
        int r = channel(3.2406 * x - 1.5372 * y - 0.4986 * z);
        int g = channel(-0.9689 * x + 1.8758 * y + 0.0415 * z);
        int bl = channel(0.0557 * x - 0.2040 * y + 1.0570 * z);
        return new RGBColor(alpha << 24 | r << 16 | g << 8 | bl);
    }

    private static double inverse(double t) {
        return t * t * t > 216.0 / 24389 ? t * t * t : (116 * t - 16) / (24389.0 / 27);
    }

    private static int channel(double c) {
        double s = c <= 0.0031308 ? 12.92 * c : 1.055 * Math.pow(c, 1 / 2.4) - 0.055;
        return (int) Math.round(Math.max(0, Math.min(1, s)) * 255);
    }
}
