// Stand-in for Forge's net.minecraftforge.eventbus.internal.Cache, written from this mod's calls.
package net.minecraftforge.eventbus.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public final class Cache<K, V> {
    private final Map<K, V> map = new HashMap<>();

    public synchronized V get(Object key) {
        return map.get(key);
    }

    public synchronized V computeIfAbsent(K key, Function<K, V> make) {
        return map.computeIfAbsent(key, make);
    }
}
