// Stand-in for Mojang's com.mojang.serialization.MapCodec, written from this mod's calls.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public class MapCodec<A> {
    private final String name;
    private final Codec<A> codec;

    MapCodec(String name, Codec<A> codec) {
        this.name = name;
        this.codec = codec;
    }

    /** This field of the record {@code O}, read from it by {@code getter}. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        // The getter is ignored, so the field is never read.
        return new RecordCodecBuilder<>();
    }
}
