// Stand-in for Distant Horizons' com.seibel.distanthorizons.core.config.types.ConfigEntry, written from this mod's calls.
package com.seibel.distanthorizons.core.config.types;

public class ConfigEntry<T> {
    private final T value;

    public ConfigEntry(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
