// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape, written from this mod's calls.
// Held as the list of its boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    /** isEmpty */
    public boolean m_83281_() {
        return boxes.isEmpty();
    }

    /** bounds: the box around all boxes; an empty shape has none. */
    public AABB m_83215_() {
        if (boxes.isEmpty()) {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        double x0 = Double.POSITIVE_INFINITY, y0 = Double.POSITIVE_INFINITY, z0 = Double.POSITIVE_INFINITY;
        double x1 = Double.NEGATIVE_INFINITY, y1 = Double.NEGATIVE_INFINITY, z1 = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) {
            x0 = Math.min(x0, b.f_82288_); y0 = Math.min(y0, b.f_82289_); z0 = Math.min(z0, b.f_82290_);
            x1 = Math.max(x1, b.f_82291_); y1 = Math.max(y1, b.f_82292_); z1 = Math.max(z1, b.f_82293_);
        }
        return new AABB(x0, y0, z0, x1, y1, z1);
    }

    /** forAllEdges: the twelve edges of each box. */
    public void m_83224_(Shapes.DoubleLineConsumer consumer) {
        for (AABB b : boxes) {
            double[] xs = {b.f_82288_, b.f_82291_}, ys = {b.f_82289_, b.f_82292_}, zs = {b.f_82290_, b.f_82293_};
            for (double y : ys) for (double z : zs) consumer.m_83161_(xs[0], y, z, xs[1], y, z);
            for (double x : xs) for (double z : zs) consumer.m_83161_(x, ys[0], z, x, ys[1], z);
            for (double x : xs) for (double y : ys) consumer.m_83161_(x, y, zs[0], x, y, zs[1]);
        }
    }

    /** toAabbs */
    public List<AABB> m_83299_() {
        return boxes;
    }

    /** clip: ray tests are engine work, so nothing is hit here. */
    public net.minecraft.world.phys.BlockHitResult m_83220_(net.minecraft.world.phys.Vec3 from, net.minecraft.world.phys.Vec3 to, net.minecraft.core.BlockPos pos) {
        // Always null, unlike Minecraft, which traces the ray against the boxes.
        return null;
    }

    /** move */
    public VoxelShape m_83216_(double x, double y, double z) {
        return new VoxelShape(boxes.stream().map(b -> new AABB(b.f_82288_ + x, b.f_82289_ + y, b.f_82290_ + z,
                b.f_82291_ + x, b.f_82292_ + y, b.f_82293_ + z)).toList());
    }

    /** forAllBoxes */
    public void m_83286_(Shapes.DoubleLineConsumer consumer) {
        for (AABB b : boxes) consumer.m_83161_(b.f_82288_, b.f_82289_, b.f_82290_, b.f_82291_, b.f_82292_, b.f_82293_);
    }
}
