// Stand-in for Minecraft's net.minecraft.world.level.levelgen.synth.SimplexNoise, written from this mod's calls.
package net.minecraft.world.level.levelgen.synth;

public class SimplexNoise {
    /** GRADIENT: the lattice gradients, picked by the low 4 bits of a hash */
    protected static final int[][] f_75454_ = new int[][] {{1, 1, 0}, {-1, 1, 0}, {1, -1, 0}, {-1, -1, 0}, {1, 0, 1},
            {-1, 0, 1}, {1, 0, -1}, {-1, 0, -1}, {0, 1, 1}, {0, -1, 1}, {0, 1, -1}, {0, -1, -1}, {1, 1, 0}, {0, -1, 1},
            {-1, 1, 0}, {0, -1, -1}};
}
