// Stand-in for Minecraft's net.minecraft.world.level.ClipContext, written from this mod's calls.
package net.minecraft.world.level;

import net.minecraft.world.phys.Vec3;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    /** from */
    private final Vec3 f_45682_;
    /** to */
    private final Vec3 f_45683_;

    /** Stand-in only: a trace from one point to another that stops at collision shapes and skips fluids. */
    public ClipContext(Vec3 from, Vec3 to) {
        this(from, to, Block.COLLIDER, Fluid.NONE, null);
    }

    /** getFrom */
    public Vec3 m_45702_() {
        return f_45682_;
    }

    /** getTo */
    public Vec3 m_45693_() {
        return f_45683_;
    }

    final Block block;

    private final Fluid fluid;

    final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.f_45682_ = from;
        this.f_45683_ = to;
        this.block = block;
        this.fluid = fluid;
        this.collisionContext = entity == null ? CollisionContext.m_82749_() : CollisionContext.m_82750_(entity);
    }

    public enum Block {
        COLLIDER;

        /** get: the shape of the state that rays stop at (collision shapes: engine work, none here). */
        public VoxelShape m_7544_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            // Gives the empty shape for every state, so clips in this stub pass through all
            // blocks, while Minecraft's COLLIDER returns the state's collision shape.
            return net.minecraft.world.phys.shapes.Shapes.m_83040_();
        }
    }

    public enum Fluid {
        NONE
    }
}
