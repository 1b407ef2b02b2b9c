// Stand-in for Pufferfish's Attributes' net.puffish.attributesmod.util.Signed, written from this mod's calls.
package net.puffish.attributesmod.util;

/** A value with a sign. */
public class Signed<T> {
    private final T value;

    public Signed(T value) {
        this.value = value;
    }

    public T value() {
        return value;
    }
}
