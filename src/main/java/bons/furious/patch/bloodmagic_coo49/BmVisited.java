package bons.furious.patch.bloodmagic_coo49;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * Blood Magic's routing connectivity search keeps its visited nodes in a
 * linked list and asks it for contains on every neighbor it reaches.
 * This hands out a list that behaves like a linked list but, once it
 * holds 16 BlockPos entries, also keeps them in a hash set that answers
 * contains lookups. Any other change to the list switches it back to
 * plain list behavior for good. Set system property
 * bons_and_furious.bloodmagicRoutingVisitedSet to false to disable.
 */
public final class BmVisited {

    public static final String KEY = "bloodmagic_routing_visited_set";

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.bloodmagicRoutingVisitedSet", "true")); // on by default, false to disable at startup
    /** Also consult the hash set and log any disagreement with the list, but still answer with the list. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.bloodmagicRoutingVisitedSet.shadow");
    public static final java.util.concurrent.atomic.AtomicLong SHADOW_CHECKS = new java.util.concurrent.atomic.AtomicLong();
    public static final java.util.concurrent.atomic.AtomicLong SHADOW_MISMATCHES = new java.util.concurrent.atomic.AtomicLong();
    private static final org.apache.logging.log4j.Logger LOGGER = org.apache.logging.log4j.LogManager.getLogger("Bons and Furious");
    private static volatile boolean announced;

    private BmVisited() {
    }

    public static LinkedList path(final List<?> source) {
        if (!enabled || source == null || source.size() < VisitedList.THRESHOLD) return new LinkedList<>();
        if (!announced) {// Log applied hack
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (Blood Magic's routing connectivity search keeps its visited nodes in a hash set)", KEY);
        }
        return new VisitedList();
    }

    public static final class VisitedList extends LinkedList<Object> {
        private static final long serialVersionUID = 1L;

        public static final int THRESHOLD = 16;
        private transient HashSet<Object> set;
        private transient boolean walkOnly;

        private void off(){
            walkOnly = true;
            set = null;
        }

        public boolean hashable(){
            return !walkOnly;
        }

        public boolean hashed(){
            return set != null;
        }

        @Override
        public boolean add(final Object o) {
            final boolean r = super.add(o);
            final HashSet<Object> s = set;
            if (s != null) {
                if (o != null && o.getClass() == BlockPos.class) s.add(o);
                else off(); // disabled
            } else if (!walkOnly && super.size() >= THRESHOLD) build();
            return r;
        }

        private void build() {
            final HashSet<Object> s = new HashSet<>(THRESHOLD * 4);
            for (final Object o : super.toArray()) {
                if (o == null || o.getClass() != BlockPos.class) {
                    off(); // disabled
                    return; // unhandled type
                }
                s.add(o);
            }
            set = s;
        }

        @Override
        public boolean contains(final Object target) {
            final HashSet<Object> s = set;
            if (s == null || target == null || target.getClass() != BlockPos.class || s.size() != super.size()) return super.contains(target);
            final boolean hit = s.contains(target);
            if (SHADOW) {
                final boolean vanilla = super.contains(target);
                SHADOW_CHECKS.incrementAndGet();
                if (vanilla != hit && SHADOW_MISMATCHES.incrementAndGet() <= 20)
                    LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH for {}: set {}, list {}", KEY, target, hit, vanilla);
                return vanilla; // answer exactly as a plain list would
            }
            return hit;
        }

        @Override
        public void add(final int i, final Object o) {
            off();
            super.add(i, o);
        }

        @Override
        public void addFirst(final Object o) {
            off();
            super.addFirst(o);
        }

        @Override
        public void addLast(final Object o) {
            off();
            super.addLast(o);
        }

        @Override
        public boolean addAll(final java.util.Collection<?> c) {
            off();
            return super.addAll(c);
        }

        @Override
        public boolean addAll(final int i, final java.util.Collection<?> c) {
            off();
            return super.addAll(i, c);
        }

        @Override
        public void push(final Object o) {
            off();
            super.push(o);
        }

        @Override
        public boolean offer(final Object o) {
            off();
            return super.offer(o);
        }

        @Override
        public boolean offerFirst(final Object o) {
            off();
            return super.offerFirst(o);
        }

        @Override
        public boolean offerLast(final Object o) {
            off();
            return super.offerLast(o);
        }

        @Override
        public Object set(final int i, final Object o) {
            off();
            return super.set(i, o);
        }

        @Override
        public boolean remove(final Object o) {
            off();
            return super.remove(o);
        }

        @Override
        public Object remove(final int i) {
            off();
            return super.remove(i);
        }

        @Override
        public Object remove() {
            off();
            return super.remove();
        }

        @Override
        public Object removeFirst() {
            off();
            return super.removeFirst();
        }

        @Override
        public Object removeLast() {
            off();
            return super.removeLast();
        }

        @Override
        public boolean removeFirstOccurrence(final Object o) {
            off();
            return super.removeFirstOccurrence(o);
        }

        @Override
        public boolean removeLastOccurrence(final Object o) {
            off();
            return super.removeLastOccurrence(o);
        }

        @Override
        public Object poll() {
            off();
            return super.poll();
        }

        @Override
        public Object pollFirst() {
            off();
            return super.pollFirst();
        }

        @Override
        public Object pollLast() {
            off();
            return super.pollLast();
        }

        @Override
        public Object pop() {
            off();
            return super.pop();
        }

        @Override
        public void clear() {
            off();
            super.clear();
        }

        @Override
        public boolean removeIf(final java.util.function.Predicate<? super Object> f) {
            off();
            return super.removeIf(f);
        }

        @Override
        public boolean removeAll(final java.util.Collection<?> c) {
            off();
            return super.removeAll(c);
        }

        @Override
        public boolean retainAll(final java.util.Collection<?> c) {
            off();
            return super.retainAll(c);
        }

        @Override
        public void replaceAll(final java.util.function.UnaryOperator<Object> operator) {
            off();
            super.replaceAll(operator);
        }

        @Override
        public void sort(final java.util.Comparator<? super Object> c) {
            off();
            super.sort(c);
        }

        @Override
        public java.util.Iterator<Object> iterator() {
            off();
            return super.iterator();
        }

        @Override
        public java.util.ListIterator<Object> listIterator(final int i) {
            off();
            return super.listIterator(i);
        }

        @Override
        public java.util.Iterator<Object> descendingIterator() {
            off();
            return super.descendingIterator();
        }

        @Override
        public Object clone() {
            off();
            return super.clone();
        }
    }

}
