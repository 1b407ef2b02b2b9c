/*
 * Keeps, per level, an int array of entity counts indexed by tracked-class slot. The slot table is
 * built from the declared names at class load, and a ClassValue caches, for each entity class, the
 * slots it counts in by walking its superclasses and interfaces by name. changed feeds the arrays
 * with -1 for an entity leaving and +1 for one arriving. count, none and noneOf read them,
 * answering -1 or false when a level carries no storage.
 */
package bons.furious.patch.crittersandcompanions_c2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Entity Class Count Layer (vanilla_entity_class_count_layer): live per-level counts of the entities of the
 * tracked classes, so that a gate can tell that a level holds none of a class before its search walks entity
 * sections. An entity counts for every tracked class it is an instance of: its own class, a superclass or an
 * interface it implements, matched by name, so no tracked class is ever loaded here.
 *
 * <p>The tracked names come from the declaration files {@link EntityClassRegistrations} reads. The counts are fed
 * as entities enter and leave a level's entity lookup; a level without counts answers "unknown" (-1, and
 * {@link #none} false), so its gates run the stock code.
 */
public final class EntityClassCounts {

    /** The level duck: the counts of one level. */
    public interface CountedLevel {
        Storage bons$classCountStorage();
    }

    /** One level's counts, one slot per tracked class. */
    public static final class Storage {
        /**
         * Sized from the table current when the storage is made; a later reload does not resize
         * existing arrays, hence the bounds checks in count and add.
         */
        private final int[] counts = new int[tracked.names.length];

        public int[] bons$classCounts() {
            return counts;
        }
    }

    /** The tracked names by slot, and the slots each entity class counts in. */
    private static final class Tracked {
        final String[] names;
        final Map<String, Integer> index = new HashMap<>();
        /**
         * ClassValue computes once per class and caches the result, so the hierarchy walk runs
         * only for the first entity of each class under a given table.
         */
        final ClassValue<int[]> slots = new ClassValue<>() {
            @Override
            protected int[] computeValue(Class<?> type) {
                List<Integer> found = new ArrayList<>();
                collect(type, new HashSet<>(), found);
                return found.stream().mapToInt(Integer::intValue).toArray();
            }
        };

        Tracked(String[] names) {
            this.names = names;
            for (int i = 0; i < names.length; i++) {
                // putIfAbsent keeps the first slot of a name listed twice. Example: names [A, B,
                // A] map A to 0 and B to 1, so slot 2 is never counted and stays zero.
                index.putIfAbsent(names[i], i);
            }
        }

        /** The slots of the class, its superclasses and every interface they implement. */
        private void collect(Class<?> type, Set<Class<?>> seen, List<Integer> found) {
            // seen stops an interface reached along two paths from adding its slot twice.
            if (type == null || !seen.add(type)) return;
            Integer slot = index.get(type.getName());
            if (slot != null) found.add(slot);
            collect(type.getSuperclass(), seen, found);
            for (Class<?> face : type.getInterfaces()) {
                collect(face, seen, found);
            }
        }
    }

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** No built-in names: every tracked class is declared by the group that asks for it. */
    private static final String[] BUILT_IN = {};

    /**
     * Replaced whole by reload; being volatile, the new table is seen by every thread's next read.
     */
    private static volatile Tracked tracked = load();

    private EntityClassCounts() {
    }

    private static Tracked load() {
        EntityClassRegistrations.Table table = EntityClassRegistrations.load(BUILT_IN);
        LOGGER.info("Bons and Furious: vanilla_entity_class_count_layer counts {} entity classes from {} declaration files of {} ({} skipped)",
                table.names().length, table.files(), table.source(), table.skipped());
        return new Tracked(table.names());
    }

    /** Reads the declaration files again, for the levels made after it (tests). */
    static void reload() {
        tracked = load();
    }

    /** The slot of the class, -1 when it is not tracked. */
    public static int trackedIndex(String className) {
        Integer slot = className == null ? null : tracked.index.get(className);
        // Example: a name missing from the table, or a null name, gives -1.
        return slot == null ? -1 : slot;
    }

    /** The level's live count of the tracked class; -1 when the level is not counted or the slot unknown. */
    public static int count(Level level, int trackedIndex) {
        if (trackedIndex < 0 || !(level instanceof CountedLevel counted)) return -1;
        int[] counts = counted.bons$classCountStorage().bons$classCounts();
        // A slot past the array, as in a level made before a reload that added names, also reports
        // -1.
        return trackedIndex < counts.length ? counts[trackedIndex] : -1;
    }

    /** Whether the level holds no entity of the tracked class; false when that is not known. */
    public static boolean none(Level level, int trackedIndex) {
        // Unknown (-1) is not zero, so an untracked class or an uncounted level never reports
        // empty.
        return count(level, trackedIndex) == 0;
    }

    /** Whether the level holds no entity of the class; false when the class is not tracked. */
    public static boolean noneOf(Level level, Class<?> type) {
        return type != null && none(level, trackedIndex(type.getName()));
    }

    /**
     * A level's entity lookup replaced {@code before} with {@code after} under an id (either may be null): the
     * entity that left is counted out of its level, the one that came in is counted in.
     */
    public static void changed(Object before, Object after) {
        // The same object going out and coming in, including both null, leaves the counts alone.
        if (before == after) return;
        // Out first, then in; each step is skipped for a null or non-entity value.
        add(before, -1);
        add(after, 1);
    }

    private static void add(Object value, int delta) {
        // The level is taken from the entity at the time of the call, so an entity must still
        // report the level it was counted in when it is counted out.
        if (!(value instanceof Entity entity) || !(entity.m_9236_() instanceof CountedLevel level)) return;
        int[] slots = tracked.slots.get(entity.getClass());
        // Entities of untracked classes stop here without touching the level's array.
        if (slots.length == 0) return;
        int[] counts = level.bons$classCountStorage().bons$classCounts();
        // Each slot the class counts in moves by delta, so an entity matching two tracked names
        // counts in both.
        for (int slot : slots) {
            // A level made before a reload has fewer slots.
            if (slot < counts.length) counts[slot] += delta;
        }
    }
}
