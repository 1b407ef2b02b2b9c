// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity, written from this mod's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockEntityType<?> type;
    private final BlockPos worldPosition;
    private final BlockState blockState;
    private Level level;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos;
        this.blockState = state;
    }

    /** getLevel */
    public Level m_58904_() {
        return level;
    }

    /** setLevel */
    public void m_142339_(Level level) {
        this.level = level;
    }

    /** getBlockPos */
    public BlockPos m_58899_() {
        return worldPosition;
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
