// Stand-in for Forge's net.minecraftforge.common.util.LazyOptional, written from this mod's calls.
package net.minecraftforge.common.util;

import java.util.ArrayList;
import java.util.List;

public class LazyOptional<T> {
    private NonNullSupplier<T> supplier;
    private T value;
    private final List<NonNullConsumer<LazyOptional<T>>> listeners = new ArrayList<>();

    private LazyOptional(NonNullSupplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(NonNullSupplier<T> supplier) {
        return new LazyOptional<>(supplier);
    }

    public static <T> LazyOptional<T> empty() {
        return new LazyOptional<>(null);
    }

    public boolean isPresent() {
        return supplier != null;
    }

    public void ifPresent(NonNullConsumer<? super T> consumer) {
        if (supplier == null) return;
        if (value == null) value = supplier.get();
        consumer.accept(value);
    }

    public void addListener(NonNullConsumer<LazyOptional<T>> listener) {
        if (isPresent()) listeners.add(listener);
        else listener.accept(this);
    }

    /** Makes the optional empty and tells its listeners. */
    public void invalidate() {
        if (supplier == null) return;
        supplier = null;
        value = null;
        for (NonNullConsumer<LazyOptional<T>> listener : listeners) listener.accept(this);
        listeners.clear();
    }
}
