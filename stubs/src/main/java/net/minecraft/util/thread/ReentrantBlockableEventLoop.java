// Stand-in for Minecraft's net.minecraft.util.thread.ReentrantBlockableEventLoop, written from this mod's calls.
package net.minecraft.util.thread;

public abstract class ReentrantBlockableEventLoop<R extends Runnable> extends BlockableEventLoop<R> {
}
