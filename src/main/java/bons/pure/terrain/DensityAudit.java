/*
 * Walks density-function graphs by reflection, breadth-first from the roots. Every non-primitive
 * instance field is followed, but only values that are density functions, splines, functions in a
 * Holder, list elements of those kinds, or spline coordinates are kept. refusal() rejects a graph
 * holding any class outside the levelgen package and the spline types, or one that fails to read.
 * Walk reuses the same traversal to turn node class names into bits for y, unknown and structures,
 * caching the combined bits per function.
 */
package bons.pure.terrain;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.util.CubicSpline;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Reads density function trees by reflection. A tree is walked through every non-primitive field of each node:
 * density functions, splines, density functions inside a {@link Holder}, lists of them and spline coordinates.
 * Shared subtrees and cycles are walked once.
 */
public final class DensityAudit {
    private static final String LEVELGEN = "net.minecraft.world.level.levelgen.";
    private static final String DFS = LEVELGEN + "DensityFunctions$";
    private static final String SPLINE = "net.minecraft.util.CubicSpline";

    /**
     * ClassValue computes each class's field list once; setAccessible is done here so the walks
     * can read private fields without repeating it.
     */
    private static final ClassValue<List<Field>> FIELDS = new ClassValue<>() {
        @Override
        protected List<Field> computeValue(Class<?> type) {
            List<Field> out = new ArrayList<>();
            // Superclass fields first, each class in declaration order; the JDK's own (Enum's name and ordinal) are
            // no part of a node.
            Class<?> parent = type.getSuperclass();
            // Stopping at Object's module keeps Object's and Enum's fields out. A parent in any
            // other module contributes its own list, itself built recursively.
            if (parent != null && parent.getModule() != Object.class.getModule()) out.addAll(FIELDS.get(parent));
            for (Field f : type.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                out.add(f);
            }
            return Collections.unmodifiableList(out);
        }
    };

    private DensityAudit() {
    }

    /**
     * The instance fields of a class and its superclasses below the JDK's, superclass first, in declaration order,
     * accessible.
     */
    public static List<Field> fields(Class<?> type) {
        return FIELDS.get(type);
    }

    /**
     * Why the density trees reachable from the roots may not be relied on, or {@code null} when every node is one of
     * Minecraft's own density functions or splines and its fields can be read. Roots that are no part of a tree
     * (neither function, spline, holder of a function nor list) are passed over.
     */
    public static String refusal(Object... roots) {
        IdentityHashMap<Object, Boolean> seen = new IdentityHashMap<>();
        ArrayDeque<Object> open = new ArrayDeque<>();
        Object node = null;
        try {
            for (Object root : roots) add(open, root);
            while (!open.isEmpty()) {
                node = open.poll();
                // Marking at poll time lets a node be queued more than once, but each node is
                // checked and expanded only once, which also ends cycles.
                if (seen.put(node, Boolean.TRUE) != null) continue;
                if (!minecraft(node.getClass().getName())) {
                    return "the density function " + node.getClass().getName() + " is not Minecraft's own";
                }
                children(node, open);
            }
            return null;
        } catch (ReflectiveOperationException | RuntimeException failure) {
            // node is the last one polled, so the message names where reading failed; it names
            // none when adding the roots failed.
            return "the density tree cannot be read" + (node == null ? "" : " at " + node.getClass().getName()) + " (" + failure + ")";
        }
    }

    /** Minecraft's density nodes: the classes of the levelgen package itself and the splines. */
    private static boolean minecraft(String name) {
        // A spline must be CubicSpline itself or a nested class of it:
        // "net.minecraft.util.CubicSpline$Multipoint" passes, while
        // "net.minecraft.util.CubicSplineX" fails on the character after the prefix.
        if (name.startsWith(SPLINE)) return name.length() == SPLINE.length() || name.charAt(SPLINE.length()) == '$';
        // Other nodes must sit directly in the levelgen package:
        // "...levelgen.DensityFunctions$Noise" passes, while a class in levelgen.synth fails
        // because a dot follows the prefix.
        return name.startsWith(LEVELGEN) && name.indexOf('.', LEVELGEN.length()) < 0;
    }

    private static void children(Object node, ArrayDeque<Object> open) throws ReflectiveOperationException {
        for (Field f : fields(node.getClass())) {
            // Primitive fields can hold no node; reference fields are read and passed to add,
            // which drops anything that is not a node.
            if (f.getType().isPrimitive()) continue;
            add(open, f.get(node));
        }
    }

    private static void add(ArrayDeque<Object> open, Object value) {
        if (value == null) return;
        // Anything no branch matches, including maps and arrays, is not followed.
        if (value instanceof DensityFunction || value instanceof CubicSpline) open.add(value);
        else if (value instanceof Holder<?> h) {
            // The object the holder returns is followed only when it is a density function; the
            // holder itself is not a node.
            Object held = h.m_203334_();
            if (held instanceof DensityFunction) open.add(held);
        } else if (value instanceof List<?> l) for (Object e : l) add(open, e);
        else if (value.getClass().getName().equals(DFS + "Spline$Coordinate")) open.add(value);
    }

    /**
     * What density functions depend on, judged from the kinds of their nodes. One walk serves many questions: each
     * function asked about is walked once.
     */
    public static final class Walk {
        /** The function reads y. */
        static final int Y = 1;
        /** A node the walk does not know or cannot read. */
        static final int UNKNOWN = 2;
        /** A node whose value rests on more than the position and the seed (structures). Not a dependency bit. */
        private static final int UNCLEAN = 4;

        /** Nodes that read x and z at most, or only combine their inputs. */
        private static final Set<String> FLAT = Set.of(
                DFS + "Constant", DFS + "BlendAlpha", DFS + "BlendOffset", DFS + "ShiftA", DFS + "ShiftB",
                DFS + "EndIslandDensityFunction", DFS + "HolderHolder", DFS + "Marker", DFS + "Clamp", DFS + "Mapped",
                DFS + "Ap2", DFS + "MulOrAdd", DFS + "RangeChoice", DFS + "Spline", DFS + "Spline$Coordinate",
                SPLINE + "$Constant", SPLINE + "$Multipoint");
        /** Nodes that read y. */
        private static final Set<String> VERTICAL = Set.of(
                DFS + "YClampedGradient", DFS + "Shift", DFS + "WeirdScaledSampler", DFS + "BlendDensity");
        /** Noises that read y unless their y scale, the second double field, is zero. */
        private static final Set<String> NOISE = Set.of(DFS + "Noise", DFS + "ShiftedNoise");
        /** The structure marker: reads y, and structures besides. */
        private static final String BEARDIFIER = DFS + "BeardifierMarker";

        /**
         * Results are keyed by the identity of the function asked about, so one Walk answers each
         * function once; nodes shared between different functions are walked again for each.
         */
        private final Map<Object, Integer> done = new IdentityHashMap<>();

        public Walk() {
        }

        /** {@code 0} when the function depends on x and z alone; otherwise bits for y and for what is not known. */
        public int dependency(Object function) {
            // The mask drops UNCLEAN, so a function that reads structures reports only Y here;
            // clean() is where UNCLEAN counts.
            return walk(function) & (Y | UNKNOWN);
        }

        /** Whether every node of the function is known to the walk and none rests on structures. */
        public boolean clean(Object function) {
            return (walk(function) & (UNKNOWN | UNCLEAN)) == 0;
        }

        private int walk(Object function) {
            Integer known = done.get(function);
            if (known != null) return known;
            // Bits are OR-ed over all reachable nodes: an Ap2 over a Constant and a
            // YClampedGradient gives 0 | 0 | Y = Y, and one unknown node anywhere adds UNKNOWN.
            int bits = 0;
            IdentityHashMap<Object, Boolean> seen = new IdentityHashMap<>();
            ArrayDeque<Object> open = new ArrayDeque<>();
            try {
                add(open, function);
                while (!open.isEmpty()) {
                    Object node = open.poll();
                    if (seen.put(node, Boolean.TRUE) != null) continue;
                    bits |= own(node);
                    children(node, open);
                }
            } catch (ReflectiveOperationException | RuntimeException failure) {
                // A read failure keeps the bits gathered so far and adds UNKNOWN, and that result
                // is cached like any other.
                bits |= UNKNOWN;
            }
            done.put(function, bits);
            return bits;
        }

        /** The bits of one node, without its inputs. */
        private static int own(Object node) throws ReflectiveOperationException {
            String name = node.getClass().getName();
            if (FLAT.contains(name)) return 0;
            if (VERTICAL.contains(name)) return Y;
            if (BEARDIFIER.equals(name)) return Y | UNCLEAN;
            // The y scale is the second double field in field order, superclass fields first: a
            // second double of 0.0 gives 0, and 0.125 gives Y.
            if (NOISE.contains(name)) {
                int doubles = 0;
                for (Field f : fields(node.getClass())) {
                    if (f.getType() == double.class && ++doubles == 2) return f.getDouble(node) == 0D ? 0 : Y;
                }
            }
            // Any class named in no set, including a noise with fewer than two double fields, is
            // UNKNOWN.
            return UNKNOWN;
        }
    }
}
