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

        @Override
        public BlockPos m_7949_() {
            return new BlockPos(m_123341_(), m_123342_(), m_123343_());
        }

        /** move(direction): one step towards the direction */
        public MutableBlockPos m_122173_(Direction direction) {
            switch (direction) {
                case DOWN -> m_142448_(m_123342_() - 1);
                case UP -> m_142448_(m_123342_() + 1);
                case NORTH -> m_142443_(m_123343_() - 1);
                case SOUTH -> m_142443_(m_123343_() + 1);
                case WEST -> m_142451_(m_123341_() - 1);
                case EAST -> m_142451_(m_123341_() + 1);
            }
            return this;
        }
    }

    /** asLong(x, y, z): 26 bits of x, 26 of z, 12 of y */
    public static long m_121882_(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) y & 0xFFFL) | ((long) z & 0x3FFFFFFL) << 12;
    }

    /** asLong */
    public long m_121878_() {
        return m_121882_(m_123341_(), m_123342_(), m_123343_());
    }

    /** immutable */
    public BlockPos m_7949_() {
        return this;
    }

    /** below */
    public BlockPos m_7495_() {
        return new BlockPos(m_123341_(), m_123342_() - 1, m_123343_());
    }

    /** relative: the neighbour towards the direction */
    public BlockPos m_121945_(Direction direction) {
        return switch (direction) {
            case DOWN -> new BlockPos(m_123341_(), m_123342_() - 1, m_123343_());
            case UP -> new BlockPos(m_123341_(), m_123342_() + 1, m_123343_());
            case NORTH -> new BlockPos(m_123341_(), m_123342_(), m_123343_() - 1);
            case SOUTH -> new BlockPos(m_123341_(), m_123342_(), m_123343_() + 1);
            case WEST -> new BlockPos(m_123341_() - 1, m_123342_(), m_123343_());
            case EAST -> new BlockPos(m_123341_() + 1, m_123342_(), m_123343_());
        };
    }
}
