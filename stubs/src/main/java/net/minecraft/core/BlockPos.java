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

    /** above(n) */
    public BlockPos m_6630_(int n) {
        return new BlockPos(m_123341_(), m_123342_() + n, m_123343_());
    }

    /** atY */
    public BlockPos m_175288_(int y) {
        return new BlockPos(m_123341_(), y, m_123343_());
    }

    /** relative(Direction) */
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

    /** withinManhattan: the positions of the box around the centre, nearest (by Manhattan distance) first */
    public static Iterable<BlockPos> m_121925_(BlockPos centre, int rx, int ry, int rz) {
        java.util.List<BlockPos> out = new java.util.ArrayList<>();
        for (int d = 0; d <= rx + ry + rz; d++) {
            for (int dx = -rx; dx <= rx; dx++) {
                for (int dy = -ry; dy <= ry; dy++) {
                    int left = d - Math.abs(dx) - Math.abs(dy);
                    if (left < 0 || left > rz) continue;
                    // Each position is a new BlockPos here, unlike Minecraft, whose iterator hands
                    // back one MutableBlockPos reused for every step, so code that keeps positions
                    // without calling immutable works here but not there.
                    out.add(new BlockPos(centre.m_123341_() + dx, centre.m_123342_() + dy, centre.m_123343_() - left));
                    if (left != 0) out.add(new BlockPos(centre.m_123341_() + dx, centre.m_123342_() + dy, centre.m_123343_() + left));
                }
            }
        }
        return out;
    }

    /** of(long) */
    public static BlockPos m_122022_(long packed) {
        return new BlockPos(m_121983_(packed), m_122008_(packed), m_122015_(packed));
    }

    /** getX(long) */
    public static int m_121983_(long packed) {
        return (int) (packed << 64 - 38 - 26 >> 64 - 26);
    }

    /** getY(long) */
    public static int m_122008_(long packed) {
        return (int) (packed << 64 - 12 >> 64 - 12);
    }

    /** getZ(long) */
    public static int m_122015_(long packed) {
        return (int) (packed << 64 - 12 - 26 >> 64 - 26);
    }

    /** containing: the cell that holds the point. */
    public static BlockPos m_274446_(net.minecraft.core.Position pos) {
        return new BlockPos((int) Math.floor(pos.m_7096_()), (int) Math.floor(pos.m_7098_()), (int) Math.floor(pos.m_7094_()));
    }

    /** containing: the block holding the point */
    public static BlockPos m_274446_(net.minecraft.world.phys.Vec3 point) {
        return new BlockPos((int) Math.floor(point.f_82479_), (int) Math.floor(point.f_82480_), (int) Math.floor(point.f_82481_));
    }
}
