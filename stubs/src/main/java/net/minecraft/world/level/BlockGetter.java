// Stand-in for Minecraft's net.minecraft.world.level.BlockGetter, written from this mod's calls.
package net.minecraft.world.level;

import java.util.stream.Stream;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.core.BlockPos;

public interface BlockGetter {
    /** getBlockStates: the stand-in keeps no blocks, so the box holds none. */
    default Stream<BlockState> m_45556_(AABB box) {
        return Stream.empty();
    }

    /** getBlockState: the stand-in keeps no blocks, so every position holds air. */
    default BlockState m_8055_(net.minecraft.core.BlockPos pos) {
        return new BlockState(true);
    }

    /** getFluidState: the stand-in keeps no fluids, so every position holds the empty fluid. */
    default net.minecraft.world.level.material.FluidState m_6425_(net.minecraft.core.BlockPos pos) {
        return new net.minecraft.world.level.material.FluidState();
    }

    /** clip: the ray walked block by block; each block's shape (as the context chooses) is clipped against it. */
    default net.minecraft.world.phys.BlockHitResult m_45547_(ClipContext context) {
        return m_151361_(context.m_45702_(), context.m_45693_(), context, (ray, pos) -> {
            BlockState state = m_8055_(pos);
            return m_45558_(ray.m_45702_(), ray.m_45693_(), pos, ray.block.m_7544_(state, this, pos, ray.collisionContext), state);
        }, ray -> {
            net.minecraft.world.phys.Vec3 away = ray.m_45702_().m_82546_(ray.m_45693_());
            return net.minecraft.world.phys.BlockHitResult.m_82426_(ray.m_45693_(),
                    net.minecraft.core.Direction.m_122366_(away.f_82479_, away.f_82480_, away.f_82481_), BlockPos.m_274446_(ray.m_45693_()));
        });
    }

    /** clipWithInteractionOverride: the shape's hit on the ray, null when it is missed. */
    default net.minecraft.world.phys.BlockHitResult m_45558_(net.minecraft.world.phys.Vec3 from, net.minecraft.world.phys.Vec3 to,

            BlockPos pos, net.minecraft.world.phys.shapes.VoxelShape shape, BlockState state) {
        // Returns the shape's own hit, while Minecraft also clips the state's interaction shape
        // and keeps that face when its hit is nearer.
        return shape.m_83220_(from, to, pos);
    }

    /**
     * traverseBlocks: hands each block the ray from {@code from} to {@code to} passes, in order, to the step until
     * it answers non-null; the miss answers when none did (an empty ray visits no block).
     */
    static <C, T> T m_151361_(net.minecraft.world.phys.Vec3 from, net.minecraft.world.phys.Vec3 to, C context,

            java.util.function.BiFunction<C, BlockPos, T> step, java.util.function.Function<C, T> miss) {
        // Minecraft first pushes each end 1e-7 of the ray's length outward, but here the ends stay
        // as given, so a ray from x 1.0 toward 2.0 starts in cell 1, where Minecraft's starts in
        // cell 0.
        if (from.f_82479_ == to.f_82479_ && from.f_82480_ == to.f_82480_ && from.f_82481_ == to.f_82481_) return miss.apply(context);
        double[] start = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] delta = {to.f_82479_ - start[0], to.f_82480_ - start[1], to.f_82481_ - start[2]};
        int[] cell = new int[3], sign = new int[3];
        double[] next = new double[3], span = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            cell[axis] = (int) Math.floor(start[axis]);
            sign[axis] = delta[axis] > 0 ? 1 : delta[axis] < 0 ? -1 : 0;
            span[axis] = sign[axis] == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta[axis]);
            double border = sign[axis] > 0 ? cell[axis] + 1 - start[axis] : start[axis] - cell[axis];
            next[axis] = sign[axis] == 0 ? Double.MAX_VALUE : border * span[axis];
        }
        T found = step.apply(context, new BlockPos(cell[0], cell[1], cell[2]));
        if (found != null) return found;
        while (true) {
            int axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            if (next[axis] > 1.0) return miss.apply(context);
            cell[axis] += sign[axis];
            next[axis] += span[axis];
            found = step.apply(context, new BlockPos(cell[0], cell[1], cell[2]));
            if (found != null) return found;
        }
    }
}
