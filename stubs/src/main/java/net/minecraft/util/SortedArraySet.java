// Stand-in for Minecraft's net.minecraft.util.SortedArraySet, written from this mod's calls.
package net.minecraft.util;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Adding throws, unlike the game's set, which inserts in order.
 */
public class SortedArraySet<T> extends AbstractSet<T> {
    private final List<T> contents;

    private SortedArraySet(int capacity) {
        this.contents = new ArrayList<>(capacity);
    }

    /** create(initialCapacity) */
    public static <T> SortedArraySet<T> m_14246_(int capacity) {
        return new SortedArraySet<>(capacity);
    }

    @Override
    public Iterator<T> iterator() {
        return contents.iterator();
    }

    @Override
    public int size() {
        return contents.size();
    }
}
