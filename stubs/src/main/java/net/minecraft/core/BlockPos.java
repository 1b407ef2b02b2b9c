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

    /** immutable */
    public BlockPos m_7949_() {
        return new BlockPos(m_123341_(), m_123342_(), m_123343_());
    }
}
