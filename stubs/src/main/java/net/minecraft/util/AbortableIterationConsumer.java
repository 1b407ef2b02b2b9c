// Stand-in for Minecraft's net.minecraft.util.AbortableIterationConsumer, written from this mod's calls.
package net.minecraft.util;

@FunctionalInterface
public interface AbortableIterationConsumer<T> {
    /** accept */
    Continuation m_261299_(T value);

    enum Continuation {
        CONTINUE, ABORT
    }
}
