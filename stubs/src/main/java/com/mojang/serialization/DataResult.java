// Stand-in for Mojang's com.mojang.serialization.DataResult, written from this mod's calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final Optional<R> result;
    private final Optional<PartialResult<R>> error;
    private final Lifecycle lifecycle;

    private DataResult(Optional<R> result, Optional<PartialResult<R>> error, Lifecycle lifecycle) {
        this.result = result;
        this.error = error;
        this.lifecycle = lifecycle;
    }

    public static <R> DataResult<R> success(R result, Lifecycle lifecycle) {
        return new DataResult<>(Optional.of(result), Optional.empty(), lifecycle);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        // The message supplier is dropped uncalled, where Mojang keeps it for the error's message.
        return new DataResult<>(Optional.empty(), Optional.of(new PartialResult<>()), Lifecycle.stable());
    }

    public Optional<R> result() {
        return result;
    }

    public Optional<PartialResult<R>> error() {
        return error;
    }

    public Lifecycle lifecycle() {
        return lifecycle;
    }

    public static final class PartialResult<R> {
    }

    public static <R> DataResult<R> success(R result) {
        return success(result, Lifecycle.experimental());
    }
}
