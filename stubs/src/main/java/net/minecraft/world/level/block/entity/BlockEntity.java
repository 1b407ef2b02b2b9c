// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity, written from this mod's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.network.protocol.Packet;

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

    private final BlockEntityType<?> type;

    private final BlockPos worldPosition;

    private final BlockState blockState;

    private Level level;

    /** setLevel */
    public void m_142339_(Level level) {
        this.level = level;
    }

    /** getBlockState */
    public BlockState m_58900_() {
        return blockState;
    }

    /** getType */
    public BlockEntityType<?> m_58903_() {
        return type;
    }

    /** getUpdatePacket: a plain block entity sends none. */
    public Packet<?> m_58483_() {
        return null;
    }
}
