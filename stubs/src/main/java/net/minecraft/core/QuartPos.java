// Stand-in for Minecraft's net.minecraft.core.QuartPos, written from this mod's calls.
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() {
    }

    /** fromBlock: a block coordinate's quart, four blocks each. */
    public static int m_175400_(int block) {
        return block >> 2;
    }
}
