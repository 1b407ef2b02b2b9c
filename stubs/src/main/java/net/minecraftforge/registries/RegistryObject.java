// Stand-in for Forge's net.minecraftforge.registries.RegistryObject, written from this mod's calls.
package net.minecraftforge.registries;

import java.util.Objects;

public final class RegistryObject<T> {
    private final T value;

    private RegistryObject(T value) {
        this.value = value;
    }

    /** A registry object bound to the value, or an empty one for null (tests). */
    public static <T> RegistryObject<T> standIn(T value) {
        return new RegistryObject<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        return Objects.requireNonNull(value, "Registry Object not present");
    }
}
