/*
 * Tracks changes to GeckoLib bone lists so that memoized name lookups can tell when they must be
 * rebuilt. Each mutating override first lets ObjectArrayList do the work and then calls changed().
 * That method increments the single process-wide GeckoBoneMemo.VERSION counter, which every
 * instance shares, so any edit to any list makes every memo built at an older version stale. A
 * separate sticky flag records whether the raw backing array was handed out, because writes
 * through that array bypass these overrides. GeckoBoneMemo.build declines to index any tree that
 * contains such a list.
 */
package bons.furious.patch.geckolib_lean;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.Collection;
import java.util.Comparator;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

/**
 * A bone list that bumps {@link GeckoBoneMemo#VERSION} on every mutation, and
 * remembers whether its backing array was ever handed out through
 * {@code elements()}.
 */
public final class CountingBoneList<K> extends ObjectArrayList<K> {
    private static final long serialVersionUID = 1L;
    /**
     * Sticky. Set once the backing array has been exposed through
     * {@code elements()}; such a list is never indexed.
     */
    private boolean exposed;

    /**
     * The counter is global rather than per list, so adding a bone to one model's list also moves
     * the version seen by unrelated models.
     */
    private static void changed() {
        GeckoBoneMemo.VERSION.incrementAndGet();
    }

    @Override
    public void add(int index, K element) {
        super.add(index, element);
        changed();
    }

    @Override
    public boolean add(K element) {
        boolean result = super.add(element);
        changed();
        return result;
    }

    /**
     * The finally bumps the version even when the super call throws partway through, such as a
     * collection whose iterator fails after some elements were already inserted, so a partly
     * applied change still counts as a change.
     */
    @Override
    public boolean addAll(int index, Collection<? extends K> collection) {
        try {
            return super.addAll(index, collection);
        } finally {
            changed();
        }
    }

    @Override
    public boolean addAll(int index, ObjectList<? extends K> list) {
        try {
            return super.addAll(index, list);
        } finally {
            changed();
        }
    }

    @Override
    public boolean addAll(Collection<? extends K> collection) {
        try {
            return super.addAll(collection);
        } finally {
            changed();
        }
    }

    @Override
    public boolean addAll(ObjectList<? extends K> list) {
        try {
            return super.addAll(list);
        } finally {
            changed();
        }
    }

    /**
     * The bump comes after the super call with no finally: an out-of-range index throws before
     * anything changes, so nothing has changed and no bump is needed.
     */
    @Override
    public K remove(int index) {
        K result = super.remove(index);
        changed();
        return result;
    }

    /**
     * This bumps whether or not the element was found, so the version can rise when the list did
     * not change.
     */
    @Override
    public boolean remove(Object o) {
        boolean result = super.remove(o);
        changed();
        return result;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        try {
            return super.removeAll(collection);
        } finally {
            changed();
        }
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        try {
            return super.retainAll(collection);
        } finally {
            changed();
        }
    }

    @Override
    public boolean removeIf(Predicate<? super K> filter) {
        try {
            return super.removeIf(filter);
        } finally {
            changed();
        }
    }

    @Override
    public K set(int index, K element) {
        K result = super.set(index, element);
        changed();
        return result;
    }

    @Override
    public void clear() {
        super.clear();
        changed();
    }

    /**
     * Growing pads the list with null entries and shrinking drops the tail, and either counts as a
     * change. Null entries later fail GeckoBoneMemo's instanceof GeoBone check, and no index is
     * built.
     */
    @Override
    public void size(int size) {
        super.size(size);
        changed();
    }

    @Override
    public void removeElements(int from, int to) {
        super.removeElements(from, to);
        changed();
    }

    @Override
    public void addElements(int index, K[] a, int offset, int length) {
        super.addElements(index, a, offset, length);
        changed();
    }

    @Override
    public void addElements(int index, K[] a) {
        super.addElements(index, a);
        changed();
    }

    @Override
    public void setElements(int index, K[] a, int offset, int length) {
        super.setElements(index, a, offset, length);
        changed();
    }

    @Override
    public void setElements(int index, K[] a) {
        super.setElements(index, a);
        changed();
    }

    @Override
    public void setElements(K[] a) {
        super.setElements(a);
        changed();
    }

    /**
     * A comparator that throws midway can leave elements reordered, and the finally still records
     * that.
     */
    @Override
    public void sort(Comparator<? super K> comparator) {
        try {
            super.sort(comparator);
        } finally {
            changed();
        }
    }

    @Override
    public void unstableSort(Comparator<? super K> comparator) {
        try {
            super.unstableSort(comparator);
        } finally {
            changed();
        }
    }

    @Override
    public void replaceAll(UnaryOperator<K> operator) {
        try {
            super.replaceAll(operator);
        } finally {
            changed();
        }
    }

    @Override
    public void push(K element) {
        super.push(element);
        changed();
    }

    @Override
    public K pop() {
        K result = super.pop();
        changed();
        return result;
    }

    @Override
    public K[] elements() {
        // The backing array can be written without going through this class,
        // so mark the list as exposed and bump the version.
        exposed = true;
        changed();
        // The returned array can be longer than size(), and slots past size() are not list
        // elements.
        return super.elements();
    }

    /**
     * Once true this stays true, since nothing in this class resets it.
     */
    public boolean exposed() {
        return exposed;
    }
}
