// Stand-in for Mojang's com.mojang.serialization.Lifecycle, written from this mod's calls.
package com.mojang.serialization;

public class Lifecycle {
    private static final Lifecycle STABLE = new Lifecycle();

    public static Lifecycle stable() {
        return STABLE;
    }

    private static final Lifecycle EXPERIMENTAL = new Lifecycle();

    public static Lifecycle experimental() {
        return EXPERIMENTAL;
    }
}
