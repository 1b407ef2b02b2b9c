// Stand-in for Minecraft's net.minecraft.world.level.LevelReader, written from this mod's calls.
package net.minecraft.world.level;

import java.util.stream.Stream;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    /** getBlockStatesIfLoaded: the box's block states when its chunks are loaded, else none. */
    default Stream<BlockState> m_46847_(AABB box) {
        return m_46812_((int) Math.floor(box.f_82288_), (int) Math.floor(box.f_82289_), (int) Math.floor(box.f_82290_),
                (int) Math.floor(box.f_82291_), (int) Math.floor(box.f_82292_), (int) Math.floor(box.f_82293_))
                ? m_45556_(box) : Stream.empty();
    }

    /** hasChunksAt: the stand-in world keeps no chunks to unload, so every box counts as loaded. */
    default boolean m_46812_(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        return true;
    }

    /** isEmptyBlock */
    default boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    /** canSeeSky: the stand-in has no sky. */
    default boolean m_46861_(BlockPos pos) {
        return false;
    }

    /** getBrightness: the stand-in has no light. */
    default int m_45517_(LightLayer layer, BlockPos pos) {
        return 0;
    }
}
