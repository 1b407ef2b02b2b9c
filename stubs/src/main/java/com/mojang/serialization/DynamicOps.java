// Stand-in for Mojang's com.mojang.serialization.DynamicOps, written from this mod's calls.
package com.mojang.serialization;

public interface DynamicOps<T> {
    T empty();
}
