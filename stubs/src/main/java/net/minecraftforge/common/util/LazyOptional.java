// Stand-in for Forge's net.minecraftforge.common.util.LazyOptional, written from this mod's calls.
package net.minecraftforge.common.util;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final T value;

    private LazyOptional(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }
}
