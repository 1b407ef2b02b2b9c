// Stand-in for Minecraft's net.minecraft.world.level.levelgen.synth.ImprovedNoise, written from this mod's calls.
package net.minecraft.world.level.levelgen.synth;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public final class ImprovedNoise {
    /** p: a permutation of 0..255 */
    private final byte[] f_75321_ = new byte[256];

    /**
     * Unlike Minecraft, draws no random x, y, z offsets before this shuffle, so one seed gives a
     * different permutation.
     */
    public ImprovedNoise(RandomSource random) {
        for (int i = 0; i < 256; i++) f_75321_[i] = (byte) i;
        for (int i = 0; i < 256; i++) {
            int j = random.m_188503_(256 - i);
            byte swap = f_75321_[i];
            f_75321_[i] = f_75321_[i + j];
            f_75321_[i + j] = swap;
        }
    }

    private int p(int index) {
        return f_75321_[index & 255] & 255;
    }

    private static double gradDot(int hash, double x, double y, double z) {
        int[] g = SimplexNoise.f_75454_[hash & 15];
        return g[0] * x + g[1] * y + g[2] * z;
    }

    /** sampleAndLerp: the eight corners' gradient dots, blended by the faded fractions (y faded from yd) */
    private double m_164317_(int x, int y, int z, double xf, double yf, double zf, double yd) {
        int a = p(x), b = p(x + 1), aa = p(a + y), ab = p(a + y + 1), ba = p(b + y), bb = p(b + y + 1);
        return Mth.m_14019_(Mth.m_14197_(xf), Mth.m_14197_(yd), Mth.m_14197_(zf),
                gradDot(p(aa + z), xf, yf, zf), gradDot(p(ba + z), xf - 1.0, yf, zf),
                gradDot(p(ab + z), xf, yf - 1.0, zf), gradDot(p(bb + z), xf - 1.0, yf - 1.0, zf),
                gradDot(p(aa + z + 1), xf, yf, zf - 1.0), gradDot(p(ba + z + 1), xf - 1.0, yf, zf - 1.0),
                gradDot(p(ab + z + 1), xf, yf - 1.0, zf - 1.0), gradDot(p(bb + z + 1), xf - 1.0, yf - 1.0, zf - 1.0));
    }
}
