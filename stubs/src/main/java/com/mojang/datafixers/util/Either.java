// Stand-in for Mojang's com.mojang.datafixers.util.Either, written from this mod's calls.
package com.mojang.datafixers.util;

import java.util.function.Function;

public abstract class Either<L, R> {
    public abstract <C> C map(Function<? super L, ? extends C> l, Function<? super R, ? extends C> r);
}
