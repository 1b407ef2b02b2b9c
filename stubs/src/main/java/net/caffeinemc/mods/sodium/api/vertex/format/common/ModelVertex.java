// Stand-in for Embeddium's net.caffeinemc.mods.sodium.api.vertex.format.common.ModelVertex, written from this mod's calls.
package net.caffeinemc.mods.sodium.api.vertex.format.common;

public final class ModelVertex {
    /** The model vertex format. */
    public static final Object FORMAT = new Object();

    /** Writes one vertex at the pointer (memory writes are not modelled here). */
    public static void write(long ptr, float x, float y, float z, int color, float u, float v, int overlay, int light, int normal) {
    }
}
