// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity, written from this mod's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    /** level */
    protected Level f_58857_;
    /** worldPosition */
    protected final BlockPos f_58858_;

    protected BlockEntity(BlockPos pos) {
        this.f_58858_ = pos;
    }

    /** getLevel */
    public Level m_58904_() {
        return f_58857_;
    }

    /** getBlockPos */
    public BlockPos m_58899_() {
        return f_58858_;
    }

    /** remove */
    private boolean f_58859_;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this(pos);
    }

    /** isRemoved */
    public boolean m_58901_() {
        return f_58859_;
    }
}
