// Stand-in for Minecraft's net.minecraft.world.level.ChunkPos, written from this mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
    }

    /** toLong */
    public long m_45588_() {
        return m_45589_(f_45578_, f_45579_);
    }

    /** asLong(int, int) */
    public static long m_45589_(int x, int z) {
        return (long) x & 4294967295L | ((long) z & 4294967295L) << 32;
    }

    /** asLong(BlockPos): the key of the chunk holding the position. */
    public static long m_151388_(BlockPos pos) {
        return m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof ChunkPos c && f_45578_ == c.f_45578_ && f_45579_ == c.f_45579_;
    }

    @Override
    public int hashCode() {
        // Minecraft's ChunkPos mixes x and z with its own formula rather than hashing the packed
        // key, so hash orders differ from Minecraft's.
        return Long.hashCode(m_45588_());
    }

    /** getMinBlockX */
    public int m_45604_() {
        return f_45578_ << 4;
    }

    /** getMinBlockZ */
    public int m_45605_() {
        return f_45579_ << 4;
    }
}
