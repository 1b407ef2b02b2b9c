// Stand-in for Minecraft's net.minecraft.core.BlockPos, written from this mod's calls.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    /** ZERO */
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        /** set */
        public MutableBlockPos m_122178_(int x, int y, int z) {
            m_142451_(x);
            m_142448_(y);
            m_142443_(z);
            return this;
        }
    }

    /** asLong: x in the top 26 bits, z in the next 26, y in the low 12. */
    public long m_121878_() {
        return ((long) m_123341_() & 0x3FFFFFFL) << 38 | ((long) m_123343_() & 0x3FFFFFFL) << 12 | (long) m_123342_() & 0xFFFL;
    }

    /** below */
    public BlockPos m_7495_() {
        return new BlockPos(m_123341_(), m_123342_() - 1, m_123343_());
    }

    /** above(n) */
    public BlockPos m_6630_(int n) {
        return new BlockPos(m_123341_(), m_123342_() + n, m_123343_());
    }

    /** immutable */
    public BlockPos m_7949_() {
        return this;
    }
}
