// Stand-in for Minecraft's net.minecraft.world.phys.shapes.Shapes, written from this mod's calls.
package net.minecraft.world.phys.shapes;

import java.util.List;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());

    /** Receives one edge of a shape. */
    public interface DoubleLineConsumer {
        /** consume */
        void m_83161_(double x0, double y0, double z0, double x1, double y1, double z1);
    }

    /** empty */
    public static VoxelShape m_83040_() {
        return EMPTY;
    }

    /** joinIsNotEmpty, over the shapes' boxes taken as whole cells (boxes in one shape do not overlap). */
    public static boolean m_83157_(VoxelShape first, VoxelShape second, BooleanOp op) {
        // Matches whole boxes by equality, unlike Minecraft, which compares covered space, so
        // partly overlapping boxes count as apart.
        for (var box : first.m_83299_()) {
            if (op.apply(true, second.m_83299_().contains(box))) return true;
        }
        for (var box : second.m_83299_()) {
            if (op.apply(first.m_83299_().contains(box), true)) return true;
        }
        return false;
    }

    private static final VoxelShape BLOCK = new VoxelShape(List.of(new net.minecraft.world.phys.AABB(0, 0, 0, 1, 1, 1)));

    /** block: the shared full cube */
    public static VoxelShape m_83144_() {
        return BLOCK;
    }

    /** create(AABB) */
    public static VoxelShape m_83064_(net.minecraft.world.phys.AABB box) {
        return new VoxelShape(List.of(box));
    }
}
