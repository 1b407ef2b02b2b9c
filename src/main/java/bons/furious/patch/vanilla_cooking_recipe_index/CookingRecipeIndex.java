package bons.furious.patch.vanilla_cooking_recipe_index;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code vanilla_cooking_recipe_index}: one-slot cooking recipe lookups of registered callers (see
 * {@link IndexCallers}) are answered from a per-item index of the first recipe that accepts the input.
 * <p>
 * For each recipe type the recipes are taken in the table's order. A recipe whose ingredient can be read and whose
 * {@code matches} is {@code AbstractCookingRecipe}'s own is answered by testing its ingredient against the input
 * stack; any other recipe ahead of the first match is still asked through its own {@code matches}.
 */
public final class CookingRecipeIndex {

    /** Set to {@code false} to disable the patch. */
    public static volatile boolean enabled = !"false"
            .equalsIgnoreCase(System.getProperty("bons_and_furious.vanillaCookingRecipeItemIndex", "true"));

    /** Asks the vanilla loop anyway and counts any lookup the two give a different answer for. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.vanillaCookingRecipeItemIndex.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Lookups the table answered. */
    public static final AtomicLong ANSWERED = new AtomicLong();

    /** Tables built, one per recipe type in use. */
    public static final AtomicLong TABLES = new AtomicLong();

    /** Distinct input items recorded across every table. */
    public static final AtomicLong ENTRIES = new AtomicLong();

    // Probe bits: each is set when the named method still behaves as shipped.
    public static final int PROBE_MANAGER = 1;
    public static final int PROBE_COOKING = 2;
    public static final int PROBE_INGREDIENT = 4;
    /**
     * The probe bits are OR'd together. PROBE_ALL is 1 | 2 | 4, meaning all three probes passed.
     */
    public static final int PROBE_ALL = 7;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** {@code AbstractCookingRecipe.ingredient}, read to put a recipe's ingredient in a table. */
    private static final VarHandle INGREDIENT;

    static {
        // Stays null if the lookup fails. recipeFor tests INGREDIENT == null and falls back on
        // every call.
        VarHandle handle = null;
        try {
            handle = MethodHandles.privateLookupIn(AbstractCookingRecipe.class, MethodHandles.lookup())
                    .findVarHandle(AbstractCookingRecipe.class, "f_43729_", Ingredient.class);
        } catch (Throwable throwable) {
            // Without it no table can be built, so every lookup runs as shipped.
            LOGGER.warn("Bons and Furious: vanilla_cooking_recipe_item_index cannot read a cooking recipe's ingredient"
                    + " ({}); recipe lookups run as shipped", throwable.toString());
        }
        INGREDIENT = handle;
    }

    private static volatile boolean announced;

    private static volatile boolean warnedProbe;

    /** Per recipe class, {@code true} <em>only</em> when the class declares no {@code matches} of its own. */
    private static final ClassValue<Boolean> KEEPS_MATCHES = new ClassValue<>() {
        // ClassValue caches the answer per class, so getMethod runs once per recipe class.
        @Override
        protected Boolean computeValue(final Class<?> type) {
            try {
                // getMethod resolves the public method including inherited ones. A subclass that
                // overrides it declares it itself, so the answer is false.
                return type.getMethod("m_5818_", Container.class, Level.class).getDeclaringClass()
                        == AbstractCookingRecipe.class;
            } catch (Throwable throwable) {
                // A class that cannot be checked counts as overriding, so its recipes are asked
                // through their own matches.
                return Boolean.FALSE;
            }
        }
    };

    /** The per-manager index, held inside the manager. */
    public interface Holder {
        Object bons$cookingIndex();

        void bons$cookingIndex(Object value);
    }

    /** One mod's entry: its identity in the logs and, live, whether its lookups may be answered. */
    public static final class Caller {
        public final String key;

        public final String flag;

        /**
         * Volatile, so switching one caller off takes effect on its next lookup from any thread.
         */
        public volatile boolean enabled;

        volatile boolean announced;

        final String what;

        Caller(final String key, final String flagName, final String what) {
            this.key = key;
            this.flag = "bons_and_furious." + flagName;
            // On unless the flag's system property is "false".
            this.enabled = !"false".equalsIgnoreCase(System.getProperty(this.flag, "true"));
            this.what = what;
        }
    }

    /** Registers another mod's lookups against this layer's table, to be switched by {@code flag}. */
    public static Caller caller(final String key, final String flagName, final String what) {
        return new Caller(key, flagName, what);
    }

    /** The same as {@link #caller}, returning the caller as an opaque tag. */
    public static Object register(final String key, final String flagName, final String what) {
        // A tag made here passes answer's instanceof check. Any other object makes answer run the
        // vanilla loop.
        return new Caller(key, flagName, what);
    }

    /** Answers a lookup when its caller is registered, else asks the vanilla loop as shipped. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Optional answer(final Object callerTag, final RecipeManager manager, final RecipeType type,
                                  final Container input, final Level level, final Operation<Optional> operation) {
        if (callerTag instanceof Caller caller) {
            return recipeFor(caller, manager, type, input, level, operation);
        }
        return operation.call(manager, type, input, level);
    }

    /** The tables for one manager, valid while its generation token is current. */
    static final class ManagerIndex {
        final RecipeGenerationToken.Token token;

        final Map<Object, Map<Object, Object>> table;

        final ConcurrentHashMap<RecipeType<?>, TypeIndex> types = new ConcurrentHashMap<>();

        ManagerIndex(final RecipeGenerationToken.Token token, final Map<Object, Map<Object, Object>> table) {
            this.token = token;
            this.table = table;
        }
    }

    /**
     * One recipe type's walk, flattened. {@code ingredient} is the ingredient each recipe would test, or {@code null}
     * for a recipe that has to be asked through its own {@code matches}. When {@code order.length} no longer equals
     * {@code byType.size()} the type is rebuilt.
     */
    static final class TypeIndex {
        final Map<Object, Object> byType;

        final Recipe<?>[] order;

        final Ingredient[] ingredient;

        /** Item to its entry; items no recipe accepts get an entry too. */
        final ConcurrentHashMap<Item, Entry> items = new ConcurrentHashMap<>();

        /** How many recipes of the type have a known ingredient. */
        final int provable;

        TypeIndex(final Map<Object, Object> byType) {
            this.byType = byType;
            // A snapshot of the type's recipes in the map's iteration order.
            List<Recipe<?>> list = new ArrayList<>(byType.size());
            for (Object recipe : byType.values()) {
                list.add((Recipe<?>) recipe);
            }
            // The order is fixed at build time. Lookups follow this snapshot until typeIndex sees
            // the map's size differ from it.
            this.order = list.toArray(new Recipe<?>[0]);
            this.ingredient = new Ingredient[this.order.length];
            int count = 0;
            for (int i = 0; i < this.order.length; i++) {
                final Recipe<?> recipe = this.order[i];
                // Only a cooking recipe using the shipped matches and a plain Ingredient is answered by its ingredient.
                if (recipe instanceof AbstractCookingRecipe && KEEPS_MATCHES.get(recipe.getClass())) {
                    final Ingredient candidate = (Ingredient) INGREDIENT.get((AbstractCookingRecipe) recipe);
                    // Exact class match: Ingredient subclasses may test differently, so their
                    // recipes stay in the ask-at-lookup list.
                    if (candidate != null && candidate.getClass() == Ingredient.class) {
                        this.ingredient[i] = candidate;
                        count++;
                    }
                }
            }
            this.provable = count;
        }

        /** The entry for one item, built against the live ingredients the first time the item is met. */
        Entry entry(final ItemStack stack) {
            // Entries are keyed by item alone, so the first stack met of an item decides the entry
            // for every later stack of that item.
            final Item item = stack.m_41720_();
            final Entry known = this.items.get(item);
            if (known != null) {
                return known;
            }
            // The first recipe whose ingredient accepts the stack, and every recipe ahead of it without a known
            // ingredient, which has to be asked at lookup time.
            int first = -1;
            List<Integer> open = null;
            // Example: order [A(no ingredient), B(rejects), C(accepts), D] gives others = [0] and
            // answer C. D is never looked at.
            for (int i = 0; i < this.order.length; i++) {
                final Ingredient test = this.ingredient[i];
                if (test == null) {
                    if (open == null) {
                        open = new ArrayList<>(2);
                    }
                    open.add(i);
                } else if (test.test(stack)) {
                    first = i;
                    break;
                }
            }
            // An entry with nothing to ask shares EMPTY. answer is null when no known ingredient
            // accepts the item.
            final Entry built = new Entry(open == null ? EMPTY : open.stream().mapToInt(Integer::intValue).toArray(),
                    first < 0 ? null : this.order[first]);
            // Two threads building the same item keep one entry. The loser returns the winner's
            // entry, and ENTRIES counts the item once.
            final Entry raced = this.items.putIfAbsent(item, built);
            if (raced != null) {
                return raced;
            }
            ENTRIES.incrementAndGet();
            return built;
        }
    }

    /** What one item needs: the recipes to ask before the first known match, and that match. */
    record Entry(int[] others, Recipe<?> answer) {}

    static final int[] EMPTY = {};

    private CookingRecipeIndex() {}

    /** {@link RecipeManager#getRecipeFor} for a one-slot input, answered from the index. */
    public static Optional recipeFor(final Caller caller, final RecipeManager manager, final RecipeType type,
                                     final Container input, final Level level,
                                     final Operation<Optional> operation) {
        // Any piece missing means the vanilla loop answers.
        if (!enabled || !caller.enabled || INGREDIENT == null || !(manager instanceof Holder holder)) {
            return operation.call(manager, type, input, level);
        }
        // Only the exact RecipeManager class is indexed; subclasses go to the loop.
        if (manager.getClass() != RecipeManager.class || input == null || type == null) {
            return operation.call(manager, type, input, level);
        }
        // Only when all three probed methods behave as shipped.
        if (RecipeIndexProbe.bits != PROBE_ALL) {
            // Logs the reason on the first such lookup, so later fallbacks stay quiet.
            if (!warnedProbe) {
                warnedProbe = true;
                LOGGER.info("Bons and Furious: vanilla_cooking_recipe_item_index steps aside: {}; recipe lookups run as shipped",
                        probeWhy());
            }
            return operation.call(manager, type, input, level);
        }
        final TypeIndex typeIndex = typeIndex(holder, manager, type);
        if (typeIndex == null) {
            return operation.call(manager, type, input, level);
        }
        // Only slot 0 is read, so the index fits one-slot inputs.
        final ItemStack stack = input.m_8020_(0);
        if (stack == null) {
            return operation.call(manager, type, input, level);
        }
        final Entry entry = typeIndex.entry(stack);
        final Optional answer;
        // The recipes ahead of the table's answer are asked in order, and the first to accept wins.
        Optional found = null;
        // Each listed recipe is asked through its own matches with the whole container.
        for (int index : entry.others()) {
            final Recipe candidate = typeIndex.order[index];
            if (candidate.m_5818_(input, level)) {
                found = Optional.of(candidate);
                break;
            }
        }
        // null here means none of the listed recipes accepted. Optional.ofNullable turns a missing
        // answer into empty.
        if (found == null) {
            found = Optional.ofNullable(entry.answer());
        }
        answer = found;
        ANSWERED.incrementAndGet();
        if (!caller.announced) {
            announce(caller);
        }
        if (SHADOW) {
            // The loop's answer stands; the table's is checked against it.
            final Optional loop = operation.call(manager, type, input, level);
            SHADOW_CHECKS.incrementAndGet();
            // Recipes are compared by identity.
            if (loop.orElse(null) != answer.orElse(null)) {
                if (SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                    LOGGER.warn("Bons and Furious: vanilla_cooking_recipe_item_index SHADOW MISMATCH {}: {} for {}"
                            + " found {}, the index {}", SHADOW_MISMATCHES.get(), caller.key, stack, loop.orElse(null), answer.orElse(null));
                }
            }
            // In shadow mode the loop's result is returned, so the index never changes the outcome
            // while it is being verified.
            return loop;
        }
        return answer;
    }

    /** The table for one manager and type, built the first time it's asked for and rebuilt once its token is stale. */
    static TypeIndex typeIndex(final Holder holder, final RecipeManager manager, final RecipeType<?> type) {
        // The stored index is reused only while its token is current. Otherwise a new ManagerIndex
        // replaces it, dropping every type's table at once.
        ManagerIndex managerIndex = holder.bons$cookingIndex() instanceof ManagerIndex index
                && RecipeGenerationToken.current(manager, index.token) ? index : null;
        if (managerIndex == null) {
            final RecipeGenerationToken.Token token = RecipeGenerationToken.token(manager);
            final Map<Object, Map<Object, Object>> table = RecipeGenerationToken.table(manager);
            // No token or no readable table: the caller falls back to the loop.
            if (token == null || table == null) {
                return null;
            }
            managerIndex = new ManagerIndex(token, table);
            holder.bons$cookingIndex(managerIndex);
        }
        TypeIndex forType = managerIndex.types.get(type);
        if (forType != null && forType.byType.size() != forType.order.length) {
            // The type's recipes changed since the snapshot: drop it and build a new one.
            managerIndex.types.remove(type, forType);
            forType = null;
        }
        if (forType == null) {
            // A type with no recipes gives an empty index, whose entries all carry no answer.
            forType = new TypeIndex(managerIndex.table.getOrDefault(type, Collections.emptyMap()));
            // Concurrent builders converge on one table, and TABLES counts it once.
            final TypeIndex raced = managerIndex.types.putIfAbsent(type, forType);
            if (raced != null) {
                forType = raced;
            } else {
                TABLES.incrementAndGet();
            }
        }
        return forType;
    }

    private static void announce(final Caller caller) {
        caller.announced = true;
        // The general line is logged once, the caller's own line once per caller.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: vanilla_cooking_recipe_item_index: one-slot cooking recipe lookups are"
                    + " answered from a first-match index per input item{}", SHADOW ? " (SHADOW MODE: the walk runs"
                    + " every time and is compared)" : "");
        }
        LOGGER.info("Bons and Furious: {} applies ({})", caller.key, caller.what);
    }

    /** Why the probe keeps this layer out, for the log. */
    static String probeWhy() {
        final int bits = RecipeIndexProbe.bits;
        final String note = RecipeIndexProbe.note;
        // 0 means probe was never called, or was called with 0.
        if (bits == 0) {
            return "its probe did not run (the layer switch is off or its guard does not match)";
        }
        final List<String> changed = new ArrayList<>();
        if ((bits & PROBE_MANAGER) == 0) {
            changed.add("RecipeManager.getRecipeFor is changed by another mod");
        }
        if ((bits & PROBE_COOKING) == 0) {
            changed.add("AbstractCookingRecipe.matches is changed by another mod");
        }
        if ((bits & PROBE_INGREDIENT) == 0) {
            changed.add("Ingredient.test is changed by another mod");
        }
        // Example: bits 5 lacks PROBE_COOKING, so only the matches line is reported.
        return String.join("; ", changed) + (note.isEmpty() ? "" : " (" + note + ")");
    }

    /** Records the probe's result and its note. */
    public static void probe(final int bits, final String note) {
        RecipeIndexProbe.bits = bits;
        // A null note is stored as "" so probeWhy can test isEmpty.
        RecipeIndexProbe.note = note == null ? "" : note;
    }
}
