// Stand-in for Minecraft's net.minecraft.server.MinecraftServer, written from this mod's calls.
// Its thread is the one that constructed it; tasks from other threads wait in the loop's queue.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.util.thread.ReentrantBlockableEventLoop;
import net.minecraft.world.level.storage.WorldData;

public abstract class MinecraftServer extends ReentrantBlockableEventLoop<TickTask> {
    /** nextTickTime */
    private long f_129726_;

    /** wrapRunnable */
    @Override
    public TickTask m_6681_(Runnable runnable) {
        return new TickTask(0, runnable);
    }

    /** executeIfPossible */
    public void m_201446_(Runnable runnable) {
        execute(runnable);
    }

    /** overworld: the stand-in holds no levels. */
    public ServerLevel m_129783_() {
        return null;
    }

    /** getWorldData: the stand-in holds no world data. */
    public WorldData m_129910_() {
        return null;
    }

    /** getSpawnRadius: the spawn radius game rule's default. */
    public int m_129803_(ServerLevel level) {
        return 10;
    }

    /** prepareLevels: spawn chunk loading is not modelled here. */
    private void m_129940_(ChunkProgressListener listener) {
    }

    /** Read by the mod as "the server is past its start"; the stand-in never gets there. */
    public boolean m_129920_() {
        return false;
    }
}
