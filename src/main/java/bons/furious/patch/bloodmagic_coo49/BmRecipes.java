package bons.furious.patch.bloodmagic_coo49;

import com.google.common.collect.ImmutableMap;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.Container;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Blood Magic's alchemical reaction chamber: its furnace-mode smelting lookup is answered by the cooking recipe index,
 * and the recipe list getARC asks for is remembered per manager and recipe type while the recipe table is unchanged.
 *
 * <p>Both parts reach the cooking recipe index classes reflectively and run as shipped when those cannot be reached.
 */
public final class BmRecipes {

    public static final String FURNACE_KEY = "bloodmagic_arc_furnace_recipe_memo";
    public static final String LIST_KEY = "bloodmagic_arc_recipe_list_memo";

    public static volatile boolean furnaceEnabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.bloodmagicArcFurnaceRecipeMemo", "true"));
    public static volatile boolean listEnabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.bloodmagicArcRecipeListMemo", "true"));

    /** See {@link #SHADOW_CHECKS}. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.bloodmagicArcRecipeListMemo.shadow");
    /** Hits compared against the live lookup, when shadow mode is on. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    /** Hits whose remembered list disagreed with the live one; logged for the first twenty on the run. */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    /** Hits served from the remembered list. */
    public static long listHits;
    /** Lookups that asked the recipe manager and tried to remember the answer. */
    public static long listBuilds;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    private static final String INDEX = "bons.furious.patch.vanilla_cooking_recipe_index.CookingRecipeIndex";
    private static final String TOKEN = "bons.furious.patch.vanilla_cooking_recipe_index.RecipeGenerationToken";

    /**
     * Each handle stays null when its class or method could not be reached. Callers test for null
     * and run as shipped.
     */
    private static final MethodHandle ANSWER;
    private static final MethodHandle TOKEN_OF;
    private static final MethodHandle STILL_CURRENT;
    private static final MethodHandle TABLE;
    private static final Object CALLER;

    private static volatile boolean announcedList;
    private static volatile boolean warnedProbe;

    static {
        MethodHandle answer = null, tokenOf = null, stillCurrent = null, table = null;
        Object caller = null;
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        try {
            // Loaded with initialize set to false. A missing class lands in the catch below as
            // ClassNotFoundException.
            Class<?> indexClass = Class.forName(INDEX, false, BmRecipes.class.getClassLoader());
            MethodHandle register = lookup.findStatic(indexClass, "register", MethodType.methodType(
                Object.class, String.class, String.class, String.class));
            answer = lookup.findStatic(indexClass, "answer", MethodType.methodType(
                Optional.class, Object.class, RecipeManager.class, RecipeType.class, Container.class, Level.class,
                Operation.class));
            // invokeExact needs the call site to match methodType(Object, String, String, String)
            // exactly, hence the (Object) cast.
            caller = (Object) register.invokeExact(FURNACE_KEY, "bloodmagicArcFurnaceRecipeMemo",
                "Blood Magic's alchemical reaction chamber finds its furnace-mode smelting recipe from the index");
        } catch (Throwable t) {
            // Both are cleared, so a lookup that fails halfway leaves furnace on the shipped path.
            answer = null;
            caller = null;
            LOGGER.warn("Bons and Furious: {} cannot reach the cooking recipe index ({}); the furnace-mode recipe lookup runs as shipped", FURNACE_KEY, t.toString());
        }
        try {
            Class<?> tokenClass = Class.forName(TOKEN, false, BmRecipes.class.getClassLoader());
            tokenOf = lookup.findStatic(tokenClass, "tokenOf", MethodType.methodType(Object.class, RecipeManager.class));
            stillCurrent = lookup.findStatic(tokenClass, "stillCurrent", MethodType.methodType(
                boolean.class, RecipeManager.class, Object.class));
            table = lookup.findStatic(tokenClass, "table", MethodType.methodType(Map.class, RecipeManager.class));
        } catch (Throwable t) {
            // All three are cleared together. arcList tests only TOKEN_OF, so none of them may be
            // left set alone.
            tokenOf = stillCurrent = table = null;
            LOGGER.warn("Bons and Furious: {} cannot reach the recipe generation token ({}); getARC asks for the recipe list as shipped", LIST_KEY, t.toString());
        }
        ANSWER = answer;
        CALLER = caller;
        TOKEN_OF = tokenOf;
        STILL_CURRENT = stillCurrent;
        TABLE = table;
    }

    private BmRecipes() {}

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T) t; }

    /** The furnace-mode smelting lookup: answered by the cooking recipe index when it was reached, otherwise as shipped. */
    public static Optional furnace(RecipeManager recipes, RecipeType type, Container input, Level level,
                                   Operation<Optional> original) {
        if (furnaceEnabled && ANSWER != null && CALLER != null) {
            try {
                // The cast keeps the call site's types equal to the handle type that invokeExact
                // requires. Throwables from the index are rethrown unchanged, not turned into a
                // fallback.
                return (Optional) ANSWER.invokeExact(CALLER, recipes, type, input, level, original);
            } catch (Throwable t) { throw rethrow(t); }
        }
        return original.call(recipes, type, input, level);
    }

    // The remembered recipe lists

    /**
     * One remembered lookup: the manager and type it was for, the generation token and inner table it was built
     * against, and the list, or {@code null} when the list could not be kept.
     */
    record Kept(WeakReference<RecipeManager> manager, Object type, Object token, Map<?, ?> inner, List<?> keptList) {}

    private static Object tokenOf(RecipeManager manager) {
        // Any failure yields a null token, which arcList treats as not worth remembering.
        try { return (Object) TOKEN_OF.invokeExact(manager); } catch (Throwable t) { return null; }
    }

    private static boolean current(RecipeManager manager, Object token) {
        // A null token is never current.
        try { return token != null && (boolean) STILL_CURRENT.invokeExact(manager, token); } catch (Throwable t) { return false; }
    }

    /** The manager's recipe table by type, or {@code null} when it cannot be read. */
    private static Map<?, ?> outer(RecipeManager manager) {
        try { return (Map<?, ?>) TABLE.invokeExact(manager); } catch (Throwable t) { return null; }
    }

    /** The table's entry for the type, an empty map when it has none, or {@code null} when there is no table. */
    private static Map<?, ?> innerOf(Map<?, ?> table, Object type) {
        if (table == null) return null;
        Object value = table.get(type);
        // A type with no entry is read as an empty map, so an empty recipe list can still be
        // remembered.
        return value == null ? Collections.emptyMap() : (Map<?, ?>) value;
    }

    /** Whether the list holds exactly the map's values, by identity, in the map's iteration order. */
    static boolean sameOrder(Map<?, ?> inner, List<?> kept) {
        // Example: values r1, r2 match the list [r1, r2] but not [r2, r1] or [r1].
        if (inner.size() != kept.size()) return false;
        var entries = inner.values().iterator();
        for (Object recipe : kept) {
            if (!entries.hasNext() || entries.next() != recipe) return false;
        }
        return !entries.hasNext();
    }

    /** Two remembered lookups; when both belong to other live managers they are replaced in turn. */
    private static volatile Kept slot0, slot1;
    /**
     * Only its lowest bit is used: even replaces slot0, odd replaces slot1.
     */
    private static volatile int nextSlot;

    private static Kept find(RecipeManager manager, Object type) {
        Kept a = slot0;
        // The manager and the type are compared by identity. A manager that has been collected
        // never matches.
        if (a != null && a.manager().get() == manager && a.type() == type) return a;
        Kept b = slot1;
        if (b != null && b.manager().get() == manager && b.type() == type) return b;
        return null;
    }

    private static void keep(RecipeManager manager, Kept kept) {
        Kept a = slot0;
        // A slot is reused first when it is empty, already this manager's, or its manager was
        // collected. slot0 is tried before slot1.
        if (a == null || a.manager().get() == manager || a.manager().get() == null) { slot0 = kept; return; }
        Kept b = slot1;
        if (b == null || b.manager().get() == manager || b.manager().get() == null) { slot1 = kept; return; }
        // Both slots belong to live managers: alternate what is kept.
        if ((nextSlot++ & 1) == 0) slot0 = kept;
        else slot1 = kept;
    }

    static boolean immutable(Map<?, ?> map) {
        // Collections.emptyMap() returns one shared instance, so this identity test catches the
        // empty map from innerOf.
        return map instanceof ImmutableMap || map == (Map) Collections.emptyMap();
    }

    /**
     * getARC's recipe list: served from the remembered list while the manager's generation token and the type's entry
     * in its table are unchanged, otherwise asked of the manager and remembered when that entry proves its order.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List arcList(RecipeManager manager, RecipeType type, Level level) {
        // Only the exact RecipeManager class is handled. Subclasses and every other listed case
        // take the shipped lookup.
        if (!listEnabled || level == null || level.f_46443_ || manager == null || type == null
            || TOKEN_OF == null || manager.getClass() != RecipeManager.class) {
            return manager.m_44013_(type);
        }
        Map<?, ?> table = outer(manager);
        // A table that is not an ImmutableMap is neither served from nor remembered.
        if (!(table instanceof ImmutableMap)) return manager.m_44013_(type);
        if (!BmProbe.ok()) {
            if (!warnedProbe) {
                warnedProbe = true;
                LOGGER.info("Bons and Furious: {} steps aside: {}; getARC asks for the recipe list as shipped",
                    LIST_KEY, BmProbe.note());
            }
            return manager.m_44013_(type);
        }
        Kept kept = find(manager, type);
        // A kept entry is used only while its token is still current. Otherwise the lookup is
        // rebuilt below.
        if (kept != null && current(manager, kept.token())) {
            // A null kept list marks an entry that failed the order check. It is asked of the
            // manager each call, without a rebuild, while the token holds.
            if (kept.keptList() == null) return manager.m_44013_(type);
            Map<?, ?> inner = innerOf(table, type);
            // Identity, not equality: a replaced entry map for this type forces a rebuild even
            // under the same token.
            if (inner != null && inner == kept.inner()) {
                // Shadow mode always returns the live list and only counts disagreements. Past
                // twenty, mismatches are counted but not logged.
                if (SHADOW) {
                    List truth = manager.m_44013_(type);
                    SHADOW_CHECKS.incrementAndGet();
                    if (!sameElements(truth, kept.keptList()) && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                        LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH: kept {} recipes, asked {}",
                            LIST_KEY, kept.keptList().size(), truth.size());
                    }
                    return truth;
                }
                listHits++;
                return kept.keptList();
            }
        }
        // The token is read before the list is asked for, so the kept entry is tied to a token
        // seen no later than the list.
        Object token = tokenOf(manager);
        List list = manager.m_44013_(type);
        listBuilds++;
        if (token != null && list != null) {
            // The table is read again instead of reusing table, so inner is taken after the list
            // was built.
            Map<?, ?> inner = innerOf(outer(manager), type);
            if (inner != null) {
                // The list is kept only when the entry is immutable and the list follows its order exactly.
                boolean keepList = immutable(inner) && sameOrder(inner, list);
                // An entry is kept even without its list, so later calls under this token skip the
                // order check.
                keep(manager, new Kept(new WeakReference<>(manager), type, token, inner, keepList ? list : null));
                if (keepList && !announcedList) {
                    announcedList = true;
                    LOGGER.info("Bons and Furious: {} applies (Blood Magic's ARC recipe list is built once per recipe table)",
                        LIST_KEY);
                }
            }
        }
        return list;
    }

    /** Identity comparison of two lists, element by element. */
    static boolean sameElements(List<?> a, List<?> b) {
        if (a == null || b == null || a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) if (a.get(i) != b.get(i)) return false;
        return true;
    }

    /** Drops both remembered lookups. */
    public static void forget() {
        // Only the slots are cleared. The counters and nextSlot keep their values.
        slot0 = slot1 = null;
    }
}
