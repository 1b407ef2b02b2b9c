package bons.furious.patch.titanium_coo49;

import com.google.common.collect.ImmutableMap;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;

/**
 * Builds a Titanium machine's recipe list from the recipe manager's table for
 * the recipe type. An immutable table is copied once into a kept list per type,
 * and each call gets a fresh copy of that list; the kept list is rebuilt when
 * the table for the type is replaced.
 */
public final class TitaniumRecipeLists {
    private TitaniumRecipeLists() {
    }

    public static volatile boolean enabled =
        !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.titaniumRecipeListSnapshot", "true"));

    private static final VarHandle RECIPES;
    /**
     * False when the lookup failed. recipes() calls RECIPES without checking, so callers must test
     * READY first.
     */
    public static final boolean READY;

    static {
        VarHandle recipes = null;
        try {
            recipes = MethodHandles.privateLookupIn(RecipeManager.class, MethodHandles.lookup())
                .findVarHandle(RecipeManager.class, "f_44007_", Map.class);
        } catch (Throwable failure) {
            LogManager.getLogger("Bons and Furious").warn(
                "Bons and Furious: titanium_recipe_list_snapshot cannot read the recipe table ({}); Titanium's recipe lists are built as shipped",
                failure.toString());
        }
        RECIPES = recipes;
        READY = recipes != null;
    }

    private static volatile boolean announced;

    /**
     * ConcurrentHashMap rejects null keys, so a null type is never cached and takes a new snapshot
     * on every call.
     */
    private static final ConcurrentHashMap<Object, Snapshot> SNAPSHOTS = new ConcurrentHashMap<>();

    /**
     * answered and taken are plain longs, so concurrent calls may lose counts.
     */
    public static long answered;

    public static long taken;

    static final class Snapshot {
        /**
         * Compared by identity to notice when the table for the type has been replaced.
         */
        final Object typeMap;
        final ArrayList<Object> template;

        Snapshot(Object typeMap, ArrayList<Object> template) {
            this.typeMap = typeMap;
            this.template = template;
        }
    }

    /**
     * The recipes of the given type as a new mutable list; empty when the
     * manager has no table or no entry for the type.
     */
    public static List recipes(Level level, Object type) {
        RecipeManager manager = level.m_7465_();
        Map<?, ?> all = (Map<?, ?>) RECIPES.get(manager);
        if (all == null) {
            return new ArrayList<>();
        }
        Map<?, ?> values = (Map<?, ?>) all.get(type);
        if (values == null) {
            return new ArrayList<>();
        }
        // Only an ImmutableMap is cached, because a mutable table could change in place without a
        // new identity.
        if (!(values instanceof ImmutableMap)) {
            // A mutable table is copied on every call.
            return values.values().stream().collect(Collectors.toList());
        }
        Snapshot snapshot = type == null ? null : SNAPSHOTS.get(type);
        if (snapshot == null || snapshot.typeMap != values) {
            // First call for the type, or its table was replaced: take a new snapshot.
            snapshot = new Snapshot(values, new ArrayList<>(values.values()));
            if (type != null) {
                // Racing callers may each take a snapshot; the last put wins, and both copies hold
                // the same recipes.
                SNAPSHOTS.put(type, snapshot);
            }
            taken++;
        }
        answered++;
        if (!announced) {
            announced = true;
            LogManager.getLogger("Bons and Furious").info(
                "Bons and Furious: titanium_recipe_list_snapshot applies (Titanium's recipe lists are copied from a kept list per recipe type)");
        }
        // A fresh copy each time, so callers can change their list without touching the kept
        // template.
        return new ArrayList<>(snapshot.template);
    }
}
