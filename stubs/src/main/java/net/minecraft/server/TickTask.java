// Stand-in for Minecraft's net.minecraft.server.TickTask, written from this mod's calls.
package net.minecraft.server;

public class TickTask implements Runnable {
    private final Runnable runnable;

    /**
     * The tick is dropped here, where Minecraft keeps it.
     */
    public TickTask(int tick, Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
