// Stand-in for Mojang's com.mojang.serialization.codecs.RecordCodecBuilder, written from this mod's calls.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    public RecordCodecBuilder() {
    }

    /** A codec of records made by the builder; the stand-in ops carry no values, so nothing is read or written. */
    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        // The built fields are thrown away, where Mojang builds the codec from them.
        builder.apply(new Instance<>());
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<O, T>> decode(DynamicOps<T> ops, T input) {
                return DataResult.error(() -> "the stand-in ops carry no values");
            }

            @Override
            public <T> DataResult<T> encode(O input, DynamicOps<T> ops, T prefix) {
                return DataResult.error(() -> "the stand-in ops carry no values");
            }
        };
    }

    public static final class Instance<O> {
        public <T1, T2> Products.P2<O, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
            return new Products.P2<>(t1, t2);
        }
    }
}
