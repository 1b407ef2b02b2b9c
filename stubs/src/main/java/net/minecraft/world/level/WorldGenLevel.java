// Stand-in for Minecraft's net.minecraft.world.level.WorldGenLevel, written from this mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface WorldGenLevel extends LevelAccessor {
    /** getLevel */
    ServerLevel m_6018_();

    /** getBlockState */
    BlockState m_8055_(BlockPos pos);

    /** setBlock */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    /** getBlockEntity */
    BlockEntity m_7702_(BlockPos pos);

    /** addFreshEntity */
    boolean m_7967_(Entity entity);
}
