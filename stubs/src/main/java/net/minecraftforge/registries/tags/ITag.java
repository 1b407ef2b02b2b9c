// Stand-in for Forge's net.minecraftforge.registries.tags.ITag, written from this mod's calls.
package net.minecraftforge.registries.tags;

public interface ITag<V> extends Iterable<V> {
    boolean contains(V value);
}
