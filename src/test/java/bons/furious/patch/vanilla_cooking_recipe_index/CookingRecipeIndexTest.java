/*
 * Exercises CookingRecipeIndex, which answers a cooking recipe lookup per item from a table built
 * from one recipe type, against the manager's own first-match loop. The constructor fills a
 * LinkedHashMap whose insertion order is the loop's order and writes it into the manager's
 * f_44007_ field; Slot is the holder in which the built index is cached. The tests check each
 * Entry's answer and others list, when tables are rebuilt, and when lookups fall back to the
 * wrapped Operation. The last test loads the mixin handler through a separate class loader and
 * expects it to skip the loop until its caller flag is turned off.
 */
package bons.furious.patch.vanilla_cooking_recipe_index;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import bons.furious.TestSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TagsUpdatedEvent;

import org.junit.jupiter.api.Test;

class CookingRecipeIndexTest {

    /**
     * Matches only through its Ingredient, so the index can decide it ahead of time.
     */
    static class Smelting extends AbstractCookingRecipe {
        Smelting(Ingredient ingredient) {
            super(ingredient);
        }
    }

    /** Decides for itself, so it is asked at lookup time. */
    static class Picky extends AbstractCookingRecipe {
        /**
         * False by default, so Picky rejects every input until a test sets it.
         */
        boolean accepts;

        Picky() {
            super(Ingredient.m_43929_());
        }

        @Override
        public boolean m_5818_(Container container, Level level) {
            return accepts;
        }
    }

    /**
     * Returns exactly what CookingRecipeIndex stored, so the third test can see a cached table
     * being reused.
     */
    static class Slot implements CookingRecipeIndex.Holder {
        Object index;

        @Override
        public Object bons$cookingIndex() {
            return index;
        }

        @Override
        public void bons$cookingIndex(Object value) {
            index = value;
        }
    }

    final Item ore = new Item(), sand = new Item(), stick = new Item();
    /**
     * An anonymous subclass gives a fresh RecipeType that no other recipe map holds.
     */
    final RecipeType<Smelting> type = new RecipeType<>() {};
    final Level level = new ServerLevel();
    final Picky picky = new Picky();
    final Smelting oreOnly = new Smelting(Ingredient.m_43929_(ore));
    final Smelting oreOrSand = new Smelting(Ingredient.m_43929_(ore, sand));
    final Smelting later = new Smelting(Ingredient.m_43929_(sand));
    /** An Ingredient of its own kind may test differently, so it is asked too. */
    final Smelting odd = new Smelting(new Ingredient(stick) {});
    final Map<ResourceLocation, Recipe<?>> recipes = new LinkedHashMap<>();
    final RecipeManager manager = new RecipeManager();

    /**
     * Insertion order picky, oreOnly, odd, oreOrSand, later gives positions 0 to 4 in index.order,
     * and others() arrays hold these positions.
     */
    CookingRecipeIndexTest() throws Exception {
        recipes.put(new ResourceLocation("a"), picky);
        recipes.put(new ResourceLocation("b"), oreOnly);
        recipes.put(new ResourceLocation("c"), odd);
        recipes.put(new ResourceLocation("d"), oreOrSand);
        recipes.put(new ResourceLocation("e"), later);
        // Map.of keeps a reference to recipes, so later puts into recipes are seen by the manager.
        setRecipes(Map.of(type, recipes));
    }

    void setRecipes(Map<?, ?> table) throws Exception {
        // Writing f_44007_ directly gives the manager exactly this table, without loading any
        // recipes.
        Field field = RecipeManager.class.getDeclaredField("f_44007_");
        field.setAccessible(true);
        field.set(manager, table);
    }

    static Container holding(Item item) {
        // Every slot yields a new stack of the same item, so the container looks the same
        // whichever slot is read.
        return slot -> new ItemStack(item);
    }

    @Test
    void theIndexAnswersEachItemWithTheLoopsFirstMatch() {
        CookingRecipeIndex.TypeIndex index = CookingRecipeIndex.typeIndex(new Slot(), manager, type);

        // Both picky settings must agree with the loop: with accepts false, ore resolves to
        // oreOnly; with accepts true, picky comes first in order and wins.
        for (boolean accepts : new boolean[] {false, true}) {
            picky.accepts = accepts;
            for (Item item : List.of(ore, sand, stick, new Item())) {
                // Replays a lookup: the recipes at the others() positions decide for themselves
                // and are tried in order, and the first one that matches wins; only if none
                // matches does the precomputed answer stand, which may be null.
                CookingRecipeIndex.Entry entry = index.entry(new ItemStack(item));
                Optional<?> answer = Optional.ofNullable(entry.answer());
                for (int other : entry.others()) {
                    @SuppressWarnings({"unchecked", "rawtypes"})
                    boolean matches = ((Recipe) index.order[other]).m_5818_(holding(item), level);
                    if (matches) {
                        answer = Optional.of(index.order[other]);
                        break;
                    }
                }
                // m_44015_ is the manager's own lookup, and the replayed answer must equal it for
                // every item and both picky settings.
                assertEquals(manager.m_44015_(type, holding(item), level), answer);
            }
        }
    }

    @Test
    void recipesThatTestThemselvesAreAskedOnlyAheadOfTheFirstMatch() {
        CookingRecipeIndex.TypeIndex index = CookingRecipeIndex.typeIndex(new Slot(), manager, type);

        CookingRecipeIndex.Entry ores = index.entry(new ItemStack(ore));
        // For ore, only picky sits ahead of oreOnly, the first recipe that matches through its
        // Ingredient alone, so only position 0 is left to ask.
        assertArrayEquals(new int[] {0}, ores.others());
        assertSame(oreOnly, ores.answer());
        CookingRecipeIndex.Entry sands = index.entry(new ItemStack(sand));
        // For sand, picky and odd both come before oreOrSand, so positions 0 and 2 are asked;
        // oreOnly at position 1 is settled without asking it.
        assertArrayEquals(new int[] {0, 2}, sands.others());
        assertSame(oreOrSand, sands.answer());
        // Stick has no recipe decided by its Ingredient alone, so the precomputed answer is null
        // and odd is left to decide it at lookup.
        assertNull(index.entry(new ItemStack(stick)).answer());
        // The recipes counted here are oreOnly, oreOrSand and later; picky and odd are left out.
        assertEquals(3, index.provable);
    }

    @Test
    void tablesAreRebuiltWhenRecipesTagsOrIngredientsChange() throws Exception {
        Slot slot = new Slot();
        CookingRecipeIndex.TypeIndex first = CookingRecipeIndex.typeIndex(slot, manager, type);
        // With the same holder, manager and type and nothing changed, the cached table object
        // itself comes back.
        assertSame(first, CookingRecipeIndex.typeIndex(slot, manager, type));

        // Posting TagsUpdatedEvent on the Forge bus must make the next lookup build a new table.
        MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent());
        CookingRecipeIndex.TypeIndex afterTags = CookingRecipeIndex.typeIndex(slot, manager, type);
        assertNotSame(first, afterTags);

        // Incrementing Ingredient's INVALIDATION_COUNTER by reflection must also force a rebuild.
        Field counter = Ingredient.class.getDeclaredField("INVALIDATION_COUNTER");
        counter.setAccessible(true);
        ((AtomicInteger) counter.get(null)).incrementAndGet();
        CookingRecipeIndex.TypeIndex afterIngredients = CookingRecipeIndex.typeIndex(slot, manager, type);
        assertNotSame(afterTags, afterIngredients);

        // recipes is the same map the manager holds, so adding f is seen by the manager; it must
        // lead to a rebuild in which stick resolves to f.
        recipes.put(new ResourceLocation("f"), new Smelting(Ingredient.m_43929_(stick)));
        CookingRecipeIndex.TypeIndex grown = CookingRecipeIndex.typeIndex(slot, manager, type);
        assertNotSame(afterIngredients, grown);
        assertSame(recipes.get(new ResourceLocation("f")), grown.entry(new ItemStack(stick)).answer());

        // A token taken before the table is swapped for a copy no longer counts as current, and an
        // Object that did not come from tokenOf never counts as current.
        Object token = RecipeGenerationToken.tokenOf(manager);
        setRecipes(Map.of(type, new LinkedHashMap<>(recipes)));
        assertFalse(RecipeGenerationToken.stillCurrent(manager, token));
        assertFalse(RecipeGenerationToken.stillCurrent(manager, new Object()));
    }

    @Test
    void lookupsOfUnregisteredCallersOrUnindexedManagersRunTheLoop() {
        // Counts each run of the wrapped loop and checks that the manager arrives as args[0].
        AtomicInteger loops = new AtomicInteger();
        Optional<Object> loop = Optional.of(oreOnly);
        @SuppressWarnings("rawtypes")
        Operation<Optional> operation = args -> {
            loops.incrementAndGet();
            assertSame(manager, args[0]);
            return loop;
        };
        // This plain RecipeManager holds no index, so even a registered caller's lookup runs the
        // loop, and so does a lookup from an unregistered Object.
        Object caller = CookingRecipeIndex.register("test_index", "testIndex", "a test's lookups");

        assertSame(loop, CookingRecipeIndex.answer(new Object(), manager, type, holding(ore), level, operation));
        assertSame(loop, CookingRecipeIndex.answer(caller, manager, type, holding(ore), level, operation));
        assertEquals(2, loops.get());
    }

    @Test
    void theOvensLookupIsAnsweredFromTheIndexWhileItsCallerIsOn() throws Exception {
        String pkg = CookingRecipeIndex.class.getName();
        // Every class the handler touches comes from the returned loader, which is why the probe
        // call, the handler and the caller flag below are all reached through loader.loadClass
        // instead of the imported classes.
        ClassLoader loader = TestSupport.ducked(RecipeManager.class.getName(),
                "bons.furious.mixin.vanilla_cooking_recipe_index.RecipeManagerIndexMixin",
                "bons.furious.mixin.vanilla_cooking_recipe_index.OvenRecipeIndexMixin", pkg, pkg + "$1", pkg + "$Caller",
                pkg + "$Entry", pkg + "$ManagerIndex", pkg + "$TypeIndex", RecipeGenerationToken.class.getName(),
                RecipeGenerationToken.class.getName() + "$Token", RecipeIndexProbe.class.getName(),
                IndexCallers.class.getName());
        // oven is a RecipeManager from that loader, given the same table through f_44007_.
        Object oven = loader.loadClass(RecipeManager.class.getName()).getConstructor().newInstance();
        Field table = oven.getClass().getDeclaredField("f_44007_");
        table.setAccessible(true);
        table.set(oven, Map.of(type, recipes));
        // Calls the loader's own CookingRecipeIndex.probe with PROBE_ALL and a null String before
        // any lookup is made.
        loader.loadClass(pkg).getMethod("probe", int.class, String.class).invoke(null, CookingRecipeIndex.PROBE_ALL, null);
        // The handler is the first declared method whose name starts with bons$, and it is invoked
        // with a null receiver, so it is static.
        Method handler = Arrays.stream(loader.loadClass("bons.furious.mixin.vanilla_cooking_recipe_index.OvenRecipeIndexMixin")
                .getDeclaredMethods()).filter(m -> m.getName().startsWith("bons$")).findFirst().orElseThrow();
        handler.setAccessible(true);
        AtomicInteger loops = new AtomicInteger();
        @SuppressWarnings("rawtypes")
        Operation<Optional> counted = args -> {
            loops.incrementAndGet();
            return Optional.of(later);
        };

        // With the caller on, ore is answered from the index as oreOnly and the loop does not run.
        assertEquals(Optional.of(oreOnly), handler.invoke(null, oven, type, holding(ore), level, counted));
        assertEquals(0, loops.get());
        Object caller = loader.loadClass(IndexCallers.class.getName()).getField("COOKING_FOR_BLOCKHEADS").get(null);
        // Clearing the enabled flag on the caller read from the loader's IndexCallers sends the
        // next lookup through the loop, which answers later.
        caller.getClass().getField("enabled").setBoolean(caller, false);
        assertEquals(Optional.of(later), handler.invoke(null, oven, type, holding(ore), level, counted));
        assertEquals(1, loops.get());
    }
}
