// Stand-in for Forge's net.minecraftforge.registries.RegistryObject, written from this mod's calls.
package net.minecraftforge.registries;

import java.util.function.Supplier;

public final class RegistryObject<T> implements Supplier<T> {
    private T value;

    /** The registered value; throws until it is registered. */
    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry Object not present");
        return value;
    }

    private RegistryObject(T value) {
        this.value = value;
    }

    /** Stand-in only: an entry that registration has already filled with the value. */
    public static <T> RegistryObject<T> standIn(T value) {
        return new RegistryObject<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }
}
