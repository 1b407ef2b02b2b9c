// Stand-in for Mojang's com.mojang.serialization.Codec, written from this mod's calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    /** Strings; the stand-in ops carry no values, so nothing is read or written. */
    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<Pair<String, T>> decode(DynamicOps<T> ops, T input) {
            return DataResult.error(() -> "the stand-in ops carry no strings");
        }

        @Override
        public <T> DataResult<T> encode(String input, DynamicOps<T> ops, T prefix) {
            return DataResult.error(() -> "the stand-in ops carry no strings");
        }
    };

    /** This codec read through {@code to} and written through {@code from}. */
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                // Never calls to, where Mojang decodes with this codec and then applies it.
                return DataResult.error(() -> "the stand-in ops carry no values");
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return self.encode(from.apply(input), ops, prefix);
            }
        };
    }

    /** The field {@code name} of a record holding this codec's value. */
    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this);
    }

    /** encodeStart: the input encoded onto the ops' empty value. */
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }
}
