/*
 * Answers, by reflection over a class hierarchy, which class or interface supplies a named method
 * with given parameter types to a type. holder first walks the superclass chain, then gathers
 * every reachable interface and keeps the most specific one with a non-static declaration, and
 * accepts it only when that declaration is a default. inherits compares this answer with an
 * expected owner, and declares does the lookup within one class.
 */
package bons.furious.guard;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Which class supplies a method as seen from a given class. Names are the runtime (SRG or Forge) names, used as
 * given. A bridge alone is no declaration; a non-bridge method of the same name and parameter count is, which
 * covers covariant returns and overrides whose parameter types differ after erasure. Any reflection failure counts
 * as overridden.
 */
public final class Declared {
    private Declared() {
    }

    /** Whether {@code type} uses {@code owner}'s declaration of the method, overriding it nowhere in between. */
    public static boolean inherits(Class<?> type, Class<?> owner, String name, MethodType signature) {
        // A null owner never matches, and a null holder (nothing found, ambiguous, or a failure)
        // fails the == test, so every doubtful case reads as overridden.
        return owner != null && holder(type, name, signature) == owner;
    }

    /**
     * The class, or the interface with a default method, that supplies the method to {@code type}: superclasses
     * first, then the most specific interface default. {@code null} when none does or reflection fails.
     */
    public static Class<?> holder(Class<?> type, String name, MethodType signature) {
        try {
            // Only the parameter types are used, and the signature's return type plays no part in
            // the lookup.
            Class<?>[] params = signature.parameterArray();
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                // A declaration in any class of the chain wins, abstract or not, so it beats every
                // interface default. When type is itself an interface, this loop sees only type
                // and skips it.
                if (!c.isInterface() && declares(c, name, params) != null) return c;
            }
            // Every interface of the class and its superclasses, and the type itself when it is one.
            Set<Class<?>> all = new LinkedHashSet<>();
            ArrayDeque<Class<?>> open = new ArrayDeque<>();
            if (type.isInterface()) open.add(type);
            // The direct interfaces of the type and of each superclass seed the queue, and the
            // loop below adds their super-interfaces breadth-first.
            for (Class<?> c = type; c != null; c = c.getSuperclass()) open.addAll(List.of(c.getInterfaces()));
            while (!open.isEmpty()) {
                Class<?> i = open.poll();
                // all.add refuses an interface already seen, so an interface reached along two
                // paths is expanded once and the walk ends.
                if (all.add(i)) open.addAll(List.of(i.getInterfaces()));
            }
            List<Class<?>> found = new ArrayList<>();
            for (Class<?> i : all) {
                Method m = declares(i, name, params);
                // Static interface methods are not inherited, so they are not candidates.
                if (m != null && !Modifier.isStatic(m.getModifiers())) found.add(i);
            }
            // A declaration in a sub-interface hides the one it overrides.
            List<Class<?>> declaring = List.copyOf(found);
            // Drops an interface i when another candidate j extends it. Example: if B extends A
            // and both declare the method, A is dropped and B remains.
            found.removeIf(i -> declaring.stream().anyMatch(j -> j != i && i.isAssignableFrom(j)));
            // No candidate at all, or two unrelated interfaces that both declare the method, gives
            // null.
            if (found.size() != 1) return null;
            Method m = declares(found.get(0), name, params);
            // An abstract interface declaration supplies no body, so it also gives null.
            return m.isDefault() ? found.get(0) : null;
        } catch (Throwable t) {
            // Throwable also catches linkage errors raised while loading classes named in method
            // signatures.
            return null;
        }
    }

    /** The class's own non-bridge declaration of the method, or null; errors other than a missing method propagate. */
    private static Method declares(Class<?> c, String name, Class<?>[] params) {
        try {
            // An exact match that is a bridge falls through to the name-and-count scan below.
            Method m = c.getDeclaredMethod(name, params);
            if (!m.isBridge()) return m;
        } catch (NoSuchMethodException missing) {
            // Without an exact match there is no declaration: the fallback scan runs only after
            // the exact lookup found a bridge.
            return null;
        }
        for (Method m : c.getDeclaredMethods()) {
            // Takes the first non-bridge method with this name and parameter count. If several
            // overloads share the count, the order of getDeclaredMethods decides which one is
            // taken.
            if (!m.isBridge() && m.getName().equals(name) && m.getParameterCount() == params.length) return m;
        }
        return null;
    }
}
