// Stand-in for Minecraft's net.minecraft.util.thread.BlockableEventLoop, written from this mod's calls.
package net.minecraft.util.thread;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public abstract class BlockableEventLoop<R extends Runnable> implements Executor {
    private final Queue<R> pendingRunnables = new ConcurrentLinkedQueue<>();
    private final Thread runningThread = Thread.currentThread();

    /** wrapRunnable */
    protected abstract R m_6681_(Runnable runnable);

    @Override
    public void execute(Runnable runnable) {
        // Always queues, unlike the game, which runs the task at once when called on the loop's
        // own thread.
        pendingRunnables.add(m_6681_(runnable));
    }

    /** isSameThread */
    public boolean m_18695_() {
        return Thread.currentThread() == runningThread;
    }

    /** getPendingTasksCount */
    public int m_18696_() {
        return pendingRunnables.size();
    }

    /** pollTask: runs the next queued task; false when none is queued. */
    public boolean m_7245_() {
        R task = pendingRunnables.poll();
        if (task == null) return false;
        task.run();
        return true;
    }

    /** runAllTasks */
    public void m_18699_() {
        while (m_7245_()) {
        }
    }

    /** dropAllTasks */
    public void m_18698_() {
        pendingRunnables.clear();
    }
}
