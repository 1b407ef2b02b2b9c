package bons.furious.patch.noise;

import net.minecraft.util.Mth;

/**
 * Lattice-gradient table for ImprovedNoise.
 *
 * <p>Each of the 256 permutation entries maps to its gradient (selected by
 * p & 15), stored as four doubles per entry. Each dot is computed as
 * (gx*x + gy*y) + gz*z, and the eight corner values go to Mth.lerp3.
 */
public final class GradientTable {
    private GradientTable() {
    }

    /**
     * p needs at least 256 entries, and gradients needs 16 rows of at least 3 values, because only
     * the low 4 bits of each entry pick a row.
     */
    public static double[] build(byte[] p, int[][] gradients) {
        double[] table = new double[256 << 2];
        for (int b = 0; b < 256; b++) {
            int[] g = gradients[p[b] & 15];
            // Entry b starts at b * 4; for example b = 3 uses slots 12, 13 and 14.
            int s = b << 2;
            table[s] = g[0];
            table[s + 1] = g[1];
            table[s + 2] = g[2];
            // [s + 3] is unused padding.
        }
        return table;
    }

    private static double dot(double[] t, int b, double x, double y, double z) {
        // Masking wraps indices such as aa + zi + 1 into 0..255; for example 255 + 1 gives 0, and
        // a negative zi also wraps.
        final int s = (b & 255) << 2;
        return t[s] * x + t[s + 1] * y + t[s + 2] * z;
    }

    public static double sample(byte[] p, double[] t, int xi, int yi, int zi,
                                double xf, double yf, double zf, double yd) {
        // & 255 reads the signed byte as 0..255; for example byte -1 gives 255.
        final int a = p[xi & 255] & 255;
        final int b1 = p[(xi + 1) & 255] & 255;
        final int aa = p[(a + yi) & 255] & 255;
        final int ab = p[(a + yi + 1) & 255] & 255;
        final int ba = p[(b1 + yi) & 255] & 255;
        final int bb = p[(b1 + yi + 1) & 255] & 255;
        final double g000 = dot(t, aa + zi, xf, yf, zf);
        final double g100 = dot(t, ba + zi, xf - 1.0, yf, zf);
        final double g010 = dot(t, ab + zi, xf, yf - 1.0, zf);
        final double g110 = dot(t, bb + zi, xf - 1.0, yf - 1.0, zf);
        final double g001 = dot(t, aa + zi + 1, xf, yf, zf - 1.0);
        final double g101 = dot(t, ba + zi + 1, xf - 1.0, yf, zf - 1.0);
        final double g011 = dot(t, ab + zi + 1, xf, yf - 1.0, zf - 1.0);
        final double g111 = dot(t, bb + zi + 1, xf - 1.0, yf - 1.0, zf - 1.0);
        // The y fade uses yd, not the y fraction.
        final double fx = Mth.m_14197_(xf);
        final double fy = Mth.m_14197_(yd);
        final double fz = Mth.m_14197_(zf);
        // Corner order is x fastest, then y, then z. Swapping any argument changes the result.
        return Mth.m_14019_(fx, fy, fz,
                g000, g100, g010, g110, g001, g101, g011, g111);
    }
}
