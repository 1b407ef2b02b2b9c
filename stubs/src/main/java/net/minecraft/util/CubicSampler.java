// Stand-in for Minecraft's net.minecraft.util.CubicSampler, written from this mod's calls.
package net.minecraft.util;

public class CubicSampler {
    /** The colour source a sample reads from; handed on by this mod, never called. */
    public interface Vec3Fetcher {
    }
}
