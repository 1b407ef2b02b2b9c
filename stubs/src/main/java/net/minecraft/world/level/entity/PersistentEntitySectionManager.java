// Stand-in for Minecraft's net.minecraft.world.level.entity.PersistentEntitySectionManager, written from this mod's calls.
package net.minecraft.world.level.entity;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.world.level.ChunkPos;

public class PersistentEntitySectionManager<T> {
    /** chunkVisibility */
    private final Long2ObjectMap<Visibility> f_157497_ = new Long2ObjectOpenHashMap<>();
    /** chunksToUnload */
    private final LongSet f_157499_ = new LongOpenHashSet();

    /** updateChunkStatus: a hidden chunk is queued for unload, any other leaves the queue. */
    public void m_157527_(ChunkPos pos, Visibility visibility) {
        long key = pos.m_45588_();
        f_157497_.put(key, visibility);
        if (visibility == Visibility.HIDDEN) {
            f_157499_.add(key);
        } else {
            f_157499_.remove(key);
        }
    }

    /** processChunkUnload: entity storage is not modelled here, so the section is let go. */
    private boolean m_157568_(long pos) {
        return true;
    }

    /** processUnloads: queued chunks that are still hidden are unloaded and leave the queue. */
    private void m_157577_() {
        f_157499_.removeIf((long pos) -> f_157497_.get(pos) != Visibility.HIDDEN || m_157568_(pos));
    }

    /** processPendingLoads: entity loading is not modelled here. */
    private void m_157582_() {
    }

    /** sectionStorage */
    final EntitySectionStorage<T> f_157495_ = new EntitySectionStorage<>();
}
