// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity, written from this mod's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity extends net.minecraftforge.common.capabilities.CapabilityProvider<BlockEntity> {
    private final BlockEntityType<?> type;
    /** level */
    protected Level f_58857_;
    /** worldPosition */
    protected final BlockPos f_58858_;
    /** remove */
    private boolean f_58859_;
    private final BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos;
        this.blockState = state;
    }

    protected BlockEntity(BlockPos pos) {
        this(null, pos, null);
    }

    /** getLevel */
    public Level m_58904_() {
        return f_58857_;
    }

    /** setLevel */
    public void m_142339_(Level level) {
        this.f_58857_ = level;
    }

    /** getBlockPos */
    public BlockPos m_58899_() {
        return f_58858_;
    }

    /** isRemoved */
    public boolean m_58901_() {
        return f_58859_;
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
