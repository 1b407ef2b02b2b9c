// Stand-in for Minecraft's net.minecraft.util.CubicSampler, written from this mod's calls.
package net.minecraft.util;

import net.minecraft.world.phys.Vec3;

public class CubicSampler {
    /** gaussianSampleVec3: the weighted blend of the fetcher's colours around the position (not modelled here: black). */
    public static Vec3 m_130038_(Vec3 position, Vec3Fetcher fetcher) {
        return new Vec3(0, 0, 0);
    }

    /** The colour source a sample reads from; handed on by this mod, never called. */
    public interface Vec3Fetcher {
    }
}
