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
}
