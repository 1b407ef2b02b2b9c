// Stand-in for Minecraft's net.minecraft.world.ticks.LevelTicks, written from this mod's calls.
package net.minecraft.world.ticks;

import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import net.minecraft.world.level.ChunkPos;

/**
 * Keeps no ticks, because adding, removing and scheduling are empty, unlike Minecraft, which
 * stores and runs them.
 */
public class LevelTicks<T> {
    /** nextTickForContainer: the earliest scheduled time per chunk key. */
    private final Long2LongMap f_193203_ = new Long2LongOpenHashMap();

    public LevelTicks() {
        f_193203_.defaultReturnValue(Long.MAX_VALUE);
    }

    /** sortContainersToTick: tick scheduling is not modelled here. */
    private void m_193216_(long gameTime) {
    }

    /** addContainer */
    public void m_193231_(ChunkPos pos, LevelChunkTicks<T> ticks) {
    }

    /** removeContainer */
    public void m_193229_(ChunkPos pos) {
    }

    /** schedule */
    public void m_193279_(ScheduledTick<T> tick) {
    }
}
