// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockBehaviour, written from this mod's calls.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    /** properties */
    protected BlockBehaviour.Properties f_60439_;

    /** getCollisionShape: shapes are engine work, so no collision here. */
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    public static class Properties {
        /** forceSolidOn */
        private boolean f_279618_;
        /** forceSolidOff */
        private boolean f_279665_;
    }

    public abstract static class BlockStateBase {
        private Block owner;
        private FluidState fluidState;

        /** getFluidState */
        public FluidState m_60819_() {
            return fluidState;
        }

        public boolean m_271730_() {
            return false;
        }

        /** getBlock */
        public Block m_60734_() {
            return owner;
        }

        /** getCollisionShape */
        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
            return m_60742_(level, pos, CollisionContext.m_82749_());
        }

        /** getCollisionShape */
        public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) {
            return m_60734_().m_5939_((BlockState) this, level, pos, context);
        }

        protected BlockStateBase() {
        }

        protected BlockStateBase(Block owner) {
            this.owner = owner;
        }
    }
}
