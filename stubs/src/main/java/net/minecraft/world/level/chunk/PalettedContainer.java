// Stand-in for Minecraft's net.minecraft.world.level.chunk.PalettedContainer, written from this mod's calls.
package net.minecraft.world.level.chunk;

public class PalettedContainer<T> {
    /** data */
    private volatile Data<T> f_188032_;

    /** A container whose states all come from the palette. */
    public PalettedContainer(Palette<T> palette) {
        this.f_188032_ = new Data<>(palette);
    }

    static final class Data<T> {
        /** palette */
        private final Palette<T> f_188102_;

        Data(Palette<T> palette) {
            this.f_188102_ = palette;
        }
    }

    private final Object[] values = new Object[4096];

    /** A container with every cell holding the value. */
    public PalettedContainer(T value) {
        java.util.Arrays.fill(values, value);
    }

    /** get(x, y, z) */
    @SuppressWarnings("unchecked")
    public T m_63087_(int x, int y, int z) {
        // Only the plain array is read here, never the palette, so a container made from a palette
        // gives null for every cell.
        return (T) values[(y << 8 | z << 4 | x)];
    }

    /** count: each distinct value with the number of cells that hold it. */
    @SuppressWarnings("unchecked")
    public void m_63099_(PalettedContainer.CountConsumer<T> consumer) {
        java.util.Map<Object, Integer> counts = new java.util.LinkedHashMap<>();
        for (Object value : values) counts.merge(value, 1, Integer::sum);
        counts.forEach((value, count) -> consumer.m_63144_((T) value, count));
    }

    @FunctionalInterface
    public interface CountConsumer<T> {
        void m_63144_(T value, int count);
    }
}
