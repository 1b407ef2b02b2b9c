// Stand-in for Mojang's com.mojang.datafixers.Products, written from this mod's calls.
package com.mojang.datafixers;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.BiFunction;

public final class Products {
    public static final class P2<O, T1, T2> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;

        public P2(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
            this.t1 = t1;
            this.t2 = t2;
        }

        /** The record made from the two fields. */
        public <R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, BiFunction<T1, T2, R> function) {
            // The fields and function are ignored, so the result builds nothing.
            return new RecordCodecBuilder<>();
        }
    }
}
