// Stand-in for Minecraft's net.minecraft.core.NonNullList, written from this mod's calls.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.List;
import java.util.Objects;
import java.util.Arrays;
import java.util.ArrayList;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;
    private final E defaultValue;

    protected NonNullList(List<E> list, E defaultValue) {
        this.list = list;
        this.defaultValue = defaultValue;
    }

    @Override
    public E get(int index) {
        return list.get(index);
    }

    @Override
    public void add(int index, E value) {
        list.add(index, Objects.requireNonNull(value));
    }

    @Override
    public int size() {
        return list.size();
    }

    /** withSize */
    @SuppressWarnings("unchecked")
    public static <E> NonNullList<E> m_122780_(int size, E fill) {
        // A null fill is accepted here; Minecraft rejects it.
        Object[] values = new Object[size];
        Arrays.fill(values, fill);
        return new NonNullList<>(Arrays.asList((E[]) values), fill);
    }

    @Override
    public E set(int index, E value) {
        return list.set(index, Objects.requireNonNull(value));
    }

    protected NonNullList(List<E> list) {
        this(list, null);
    }

    /** create: an empty list that grows */
    public static <E> NonNullList<E> m_122779_() {
        return new NonNullList<>(new ArrayList<>());
    }

    @Override
    public E remove(int index) {
        // There is no clear override here, so clear removes elements through remove, which a
        // withSize list cannot do; Minecraft refills such a list with its default.
        return list.remove(index);
    }
}
