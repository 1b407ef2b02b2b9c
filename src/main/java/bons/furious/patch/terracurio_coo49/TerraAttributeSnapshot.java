package bons.furious.patch.terracurio_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Serves lookups into Terra Curio's attribute replacement table from a copy taken when the outermost
 * enter/leave pair closes, so the lookups no longer lock the table. With the .shadow property the table
 * is read as well and mismatches are counted and logged. Disabled with
 * -Dbons_and_furious.terracurioAttributeMapSnapshot=false.
 */
public final class TerraAttributeSnapshot {
    /**
     * On unless the property is exactly "false" in any letter case.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.terracurioAttributeMapSnapshot", "true"));
    /**
     * Off unless the property is "true" in any letter case.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.terracurioAttributeMapSnapshot.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    // The table the snapshot was copied from, and the copy; both cleared on enter and set when the
    // outermost leave closes.
    private static volatile Hashtable<?, ?> source;
    private static volatile HashMap<Object, Object> snapshot;
    /**
     * Read and written only inside this class's synchronized methods.
     */
    private static int active;

    private static volatile boolean announced;

    private TerraAttributeSnapshot() {
    }

    public static synchronized void enter() {
        active++;
        // Clearing on enter makes every lookup during a pass read the live table.
        snapshot = null;
        source = null;
    }

    public static synchronized void leave(Hashtable<?, ?> table) {
        // Only the leave that brings the count to zero copies. When disabled or given no table,
        // the snapshot stays cleared from enter.
        if (--active != 0 || table == null || !enabled) return;
        HashMap<Object, Object> copy;
        // A Hashtable's own methods lock the table itself, so copying under that lock keeps its
        // writers out during the copy.
        synchronized (table) {
            copy = new HashMap<>(table);
        }
        // source is written before snapshot. A reader that sees a new snapshot also sees a source
        // at least that new.
        source = table;
        snapshot = copy;
    }

    public static Object get(Hashtable<?, ?> table, Object key, Operation<Object> original) {
        HashMap<Object, Object> captured = snapshot;
        // A null key, another table or no snapshot all go to the table, which keeps Hashtable's
        // own behavior for them.
        if (captured == null || key == null || table != source || !enabled) {
            return original.call(table, key);
        }
        Object value = captured.get(key);
        if (SHADOW) {
            // Reads the table too and returns its value; differences from the snapshot are only reported.
            Object fromTable = original.call(table, key);
            SHADOW_CHECKS.incrementAndGet();
            // Also flags values that are equal but not the same object.
            if (!Objects.equals(fromTable, value) || fromTable != value) {
                long mismatches = SHADOW_MISMATCHES.incrementAndGet();
                // Only the first 20 mismatches are logged; the counter keeps counting.
                if (mismatches <= 20) {
                    LOGGER.warn("Bons and Furious: terracurio_attribute_map_snapshot SHADOW MISMATCH {}: {} -> table {}, snapshot {}",
                            mismatches, key, fromTable, value);
                }
            }
            return fromTable;
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: terracurio_attribute_map_snapshot applies (Terra Curio's attribute"
                    + " replacement lookups no longer lock the table)");
        }
        // A key missing from the copy yields null, as Hashtable.get would.
        return value;
    }
}
