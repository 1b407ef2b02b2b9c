package bons.furious.patch.vanilla_cooking_recipe_index;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Names one generation of the recipe data a lookup is answered from.
 * <p>
 * A generation is the identity of {@code RecipeManager.recipes}, the number of tag rebinds counted through
 * {@code TagsUpdatedEvent}, and Forge's ingredient invalidation counter; a table is current only while all three
 * are unchanged.
 */
public final class RecipeGenerationToken {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** {@code RecipeManager.recipes}, the table a lookup reads. */
    private static final VarHandle RECIPES;

    /** Forge's ingredient invalidation counter. */
    private static final AtomicInteger INGREDIENT_COUNTER;

    /** Tag rebinds, counted by the listener registered in {@link #listen}. */
    private static final AtomicInteger TAGS = new AtomicInteger();

    /**
     * Set after the first registration attempt whether or not it succeeded, so registration is
     * tried only once.
     */
    private static volatile boolean listening;

    /**
     * Once true, tag rebinds cannot be counted and token returns null from then on.
     */
    private static volatile boolean noListener;

    /** Whether the recipe table and the ingredient counter are readable at all. */
    public static final boolean AVAILABLE;

    static {
        VarHandle handle = null;
        AtomicInteger counter = null;
        try {
            handle = MethodHandles.privateLookupIn(RecipeManager.class, MethodHandles.lookup())
                    .findVarHandle(RecipeManager.class, "f_44007_", Map.class);
            // Any failure here lands in the catch, leaving AVAILABLE false.
            final Field field = Ingredient.class.getDeclaredField("INVALIDATION_COUNTER");
            field.setAccessible(true);
            counter = (AtomicInteger) field.get(null);
        } catch (Throwable throwable) {
            LOGGER.warn("Bons and Furious: vanilla_cooking_recipe_item_index cannot read the recipe table or"
                    + " Forge's ingredient counter ({}); recipe lookups run as shipped", throwable.toString());
            // Both are cleared, so a half-resolved state never counts as available.
            handle = null;
            counter = null;
        }
        RECIPES = handle;
        INGREDIENT_COUNTER = counter;
        AVAILABLE = handle != null && counter != null;
    }

    private RecipeGenerationToken() {}

    /** What a manager's recipe data was answerable over. */
    public record Token(Object recipes, int tags, int ingredients) {
        /**
         * The recipe table is compared by identity: a replaced map is a new generation even with
         * equal contents.
         */
        public boolean same(final Token other) {
            return other != null
                    && other.recipes == this.recipes
                    && other.tags == this.tags
                    && other.ingredients == this.ingredients;
        }
    }

    /** The token a manager's recipe data is read against, or {@code null} when nothing about it can be read. */
    public static Token token(final RecipeManager manager) {
        if (!AVAILABLE) {
            return null;
        }
        // listen is synchronized and checks listening again, so concurrent first calls register
        // one listener.
        if (!listening) {
            listen();
        }
        // Without the listener a tag rebind would go unseen, so no token is handed out.
        if (noListener) {
            return null;
        }
        // Example: Token(map, 3, 7). After one tag rebind TAGS reads 4 and current returns false.
        return new Token(RECIPES.get(manager), TAGS.get(), INGREDIENT_COUNTER.get());
    }

    /** Has the data a token names not changed? */
    public static boolean current(final RecipeManager manager, final Token token) {
        // Reads the live values on each call. A change in any one of the three makes the token
        // stale.
        return token != null
                && RECIPES.get(manager) == token.recipes()
                && TAGS.get() == token.tags()
                && INGREDIENT_COUNTER.get() == token.ingredients();
    }

    /**
     * The opaque face of {@link #token}, for a mod keeping a table of its own. A {@code null} here means there is
     * nothing to hold: the table is unreadable, or tag rebinds cannot be counted.
     */
    public static Object tokenOf(final RecipeManager manager) {
        return token(manager);
    }

    /** {@link #current} on an opaque token; anything that is not a token of ours is never current. */
    public static boolean stillCurrent(final RecipeManager manager, final Object token) {
        return token instanceof Token named && current(manager, named);
    }

    /** The manager's recipe table, by recipe type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Map<Object, Map<Object, Object>> table(final RecipeManager manager) {
        return (Map) RECIPES.get(manager);
    }

    /** Registers a listener that counts tag rebinds. */
    private static synchronized void listen() {
        if (listening) {
            return;
        }
        try {
            // HIGHEST priority, and not for cancelled events.
            MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, TagsUpdatedEvent.class,
                    event -> TAGS.incrementAndGet());
        } catch (Throwable throwable) {
            noListener = true;
            LOGGER.warn("Bons and Furious: vanilla_cooking_recipe_item_index cannot count tag rebinds ({}); recipe"
                    + " lookups run as shipped", throwable.toString());
        }
        listening = true;
    }

    /** Counts a tag rebind reported from outside the listener. */
    public static void tagsRebound() {
        // Shares the listener's counter. One call makes every outstanding token stale.
        TAGS.incrementAndGet();
    }
}
