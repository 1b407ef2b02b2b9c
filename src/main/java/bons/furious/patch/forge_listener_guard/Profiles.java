package bons.furious.patch.forge_listener_guard;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

/**
 * Supertype name sets and per-class bitmask profiles.
 */
final class Profiles {

    private Profiles() {}

    /**
     * Every supertype of {@code klass}, its interfaces included.
     */
    static Set<String> supertypeNames(final Class<?> klass) {
        var names = new HashSet<String>();
        var pending = new ArrayDeque<Class<?>>();
        pending.add(klass);

        while (!pending.isEmpty()) {
            // pop takes from the head and add appends, so this runs breadth-first. The class's own
            // name is included, so isSubtype(c, c.getName()) is true.
            var current = pending.pop();
            // A type reached along several paths is expanded only once.
            if (!names.add(current.getName())) continue;

            if (current.getSuperclass() != null) pending.add(current.getSuperclass());
            for (var iface : current.getInterfaces()) pending.add(iface);
        }
        return names;
    }

    static boolean isSubtype(final Class<?> clazz, final String other) {
        return supertypeNames(clazz).contains(other);
    }

    /**
     * One bit per group and class: bit {@code i} is set when the class has a
     * supertype named in {@code groups[i]}.
     */
    static ClassValue<long[]> profile(final String[][] groups) {
        // Only the outer array is copied: replacing groups[i] later has no effect, but the inner
        // arrays are shared.
        var initial = groups.clone();
        return new ClassValue<long[]>() {
            @Override
            protected long[] computeValue(final Class<?> type) {
                // ClassValue computes this once per class and caches it.
                var supertypes = supertypeNames(type);
                long value = 0;

                for (int i = 0; i < groups.length; i++) {
                    for (var name : initial[i]) {
                        if (supertypes.contains(name)) {
                            // For groups {{"java.lang.Runnable"}, {"java.lang.AutoCloseable"}} a
                            // class implementing only AutoCloseable gets 0b10, which is 2.
                            value |= 1L << i;
                            break;
                        }
                    }
                }
                return new long[] {value};
            }
        };
    }
}
