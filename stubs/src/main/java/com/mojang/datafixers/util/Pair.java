// Stand-in for Mojang's com.mojang.datafixers.util.Pair, written from this mod's calls.
package com.mojang.datafixers.util;

public class Pair<F, S> {
    private final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <F, S> Pair<F, S> of(F first, S second) {
        return new Pair<>(first, second);
    }

    public S getSecond() {
        return second;
    }

    private final F first;

    public F getFirst() {
        return first;
    }
}
