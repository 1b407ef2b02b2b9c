// Stand-in for Minecraft's net.minecraft.world.level.chunk.Palette, written from this mod's calls.
package net.minecraft.world.level.chunk;

public interface Palette<T> {
    /** valueFor */
    T m_5795_(int id);

    /** getSize: a palette that does not say how many values it holds throws. */
    default int m_62680_() {
        throw new UnsupportedOperationException("getSize");
    }

    /** maybeHas: a palette that does not say what it holds throws. */
    default boolean m_6419_(java.util.function.Predicate<T> filter) {
        throw new UnsupportedOperationException("maybeHas");
    }
}
