// Stand-in for Minecraft's net.minecraft.Util, written from this mod's calls.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;

public final class Util {
    /** getMillis: monotonic milliseconds. */
    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L;
    }

    /** backgroundExecutor */
    public static ExecutorService m_183991_() {
        // This is the JVM's common pool, not Minecraft's own worker pool.
        return ForkJoinPool.commonPool();
    }
}
