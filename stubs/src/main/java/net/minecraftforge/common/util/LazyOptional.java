// Stand-in for Forge's net.minecraftforge.common.util.LazyOptional, written from this mod's calls.
package net.minecraftforge.common.util;

/** A value made on first read by its supplier; the empty one has none. */
import java.util.ArrayList;
import java.util.List;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private NonNullSupplier<T> supplier;
    private T value;

    private LazyOptional(NonNullSupplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(NonNullSupplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    public boolean isPresent() {
        return supplier != null;
    }

    public T orElse(T other) {
        if (supplier == null) return other;
        if (value == null) value = supplier.get();
        return value;
    }

    private final List<NonNullConsumer<LazyOptional<T>>> listeners = new ArrayList<>();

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

    private T resolve() {
        if (value == null && supplier != null) value = supplier.get();
        return value;
    }

    public <X extends Throwable> T orElseThrow(NonNullSupplier<? extends X> exceptionSupplier) throws X {
        T held = resolve();
        if (held == null) throw exceptionSupplier.get();
        return held;
    }
}
