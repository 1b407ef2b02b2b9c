// Stand-in for Flywheel's dev.engine_room.flywheel.impl.task.ParallelTaskExecutor, written from this mod's calls.
package dev.engine_room.flywheel.impl.task;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs nothing; Flywheel's executor runs queued tasks on worker threads.
 */
public class ParallelTaskExecutor {
    private final Deque<Runnable> taskQueue = new ConcurrentLinkedDeque<>();
    private final AtomicBoolean running = new AtomicBoolean();
    private final int threadCount;

    public ParallelTaskExecutor(int threadCount) {
        this.threadCount = threadCount;
    }
}
