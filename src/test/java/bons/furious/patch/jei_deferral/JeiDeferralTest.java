/*
 * Tests Deferral and JeiDeferralPlugin, which spread JEI's anvil and grindstone recipe building
 * over render frames. start plays through JEI startup. arm opens a one-shot anvil arm,
 * scheduleAnvil queues the book recipes, and the repairs reach the manager at once. disarm closes
 * the window, while another plugin's later addition is held by beforeAdd. onRuntimeAvailable then
 * starts feeding, and each render-tick END event drains part of the queue until busy turns false.
 * Arming works only on the render thread. Recipe building is lazy and skips stacks that give
 * nothing. Grindstone disenchant recipes come one per enchantment and level.
 */
package bons.furious.patch.jei_deferral;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.TestSupport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.vanilla.IJeiAnvilRecipe;
import mezz.jei.api.recipe.vanilla.IJeiGrindstoneRecipe;
import mezz.jei.common.util.RegistryUtil;
import mezz.jei.library.recipes.RecipeManagerInternal;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;

class JeiDeferralTest {
    /**
     * A minimal anvil recipe whose fields let the expected order be checked with equals.
     */
    record Anvil(Object from, int n) implements IJeiAnvilRecipe {
    }

    /** JEI's recipe manager with the deferral's mixin at the head of addRecipes. */
    static final class Manager extends RecipeManagerInternal {
        final List<Object> added = new ArrayList<>();
        final List<Integer> batches = new ArrayList<>();

        @Override
        public <T> void addRecipes(RecipeType<T> type, List<T> recipes) {
            // When beforeAdd answers true, Deferral has taken the call, so nothing reaches the
            // lists yet.
            if (Deferral.beforeAdd(this, type, recipes)) return;
            added.addAll(recipes);
            batches.add(recipes.size());
        }
    }

    static final JeiDeferralPlugin PLUGIN = new JeiDeferralPlugin();
    static final Anvil REPAIR = new Anvil("repair", 0), OTHER = new Anvil("other plugin", 0);

    /** JEI's start: the anvil build is deferred, the repairs go to the manager, another plugin adds later. */
    static Manager start(Stream<IJeiAnvilRecipe> books) {
        Deferral.arm();
        // The arm can be taken only once per arm call.
        assertTrue(Deferral.takeAnvilArm());
        assertFalse(Deferral.takeAnvilArm());
        Deferral.scheduleAnvil(books, 1);
        Manager manager = new Manager();
        manager.addRecipes(RecipeTypes.ANVIL, List.of(REPAIR));
        Deferral.disarm();
        // Called after disarm, so this is the addition that gets held; in the results it lands
        // after the deferred books.
        manager.addRecipes(RecipeTypes.ANVIL, List.of(OTHER));
        PLUGIN.onRuntimeAvailable(null);
        // The 1000-frame cap ends the loop even if the run never finishes, and the assertion after
        // it then fails instead of the test hanging.
        for (int frame = 0; frame < 1000 && Deferral.busy(); frame++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, 0));
        }
        assertFalse(Deferral.busy());
        return manager;
    }

    @Test
    void theBookRecipesArriveOverTheFramesBeforeTheHeldOnes() throws Exception {
        ItemStack a = new ItemStack(new Item()), b = new ItemStack(new Item());
        // Runs on the render thread because arm does nothing elsewhere, as the third test shows.
        TestSupport.onRenderThread(() -> {
            int runs = Deferral.finishedRuns();
            Manager manager = start(Deferral.oneAtATime(List.of(a, b).iterator(),
                    stack -> Stream.of(new Anvil(stack, 1), new Anvil(stack, 2))));
            // REPAIR went straight through; the four book recipes come two stacks times two each,
            // followed by the held OTHER.
            assertEquals(List.of(REPAIR, new Anvil(a, 1), new Anvil(a, 2), new Anvil(b, 1), new Anvil(b, 2), OTHER), manager.added);
            // finishedRuns is read first and compared afterwards, because it counts across tests.
            assertEquals(runs + 1, Deferral.finishedRuns());
            assertEquals(5, Deferral.addedLastRun());
        });
    }

    @Test
    void recipesGoInBatchesAndAFailingLaneStillHandsOverTheHeld() throws Exception {
        TestSupport.onRenderThread(() -> {
            // 600 books plus REPAIR and OTHER make 602, and no single addRecipes call may carry
            // more than 256.
            Manager manager = start(IntStream.range(0, 600).mapToObj(i -> new Anvil(null, i)));
            assertEquals(602, manager.added.size());
            assertTrue(manager.batches.stream().allMatch(n -> n <= 256), manager.batches.toString());

            // The stream throws at its fourth element. None of the books arrive, but OTHER is
            // still handed over.
            manager = start(IntStream.range(0, 9).mapToObj(i -> {
                if (i == 3) throw new IllegalStateException("a broken enchantment");
                return new Anvil(null, i);
            }));
            assertEquals(List.of(REPAIR, OTHER), manager.added);
        });
    }

    @Test
    void offTheRenderThreadNothingIsArmedAndAStartDropsTheLastRun() {
        Deferral.arm();
        // Off the render thread, arm leaves both arms closed.
        assertFalse(Deferral.takeAnvilArm());
        assertFalse(Deferral.takeGrindstoneArm());
        Deferral.scheduleAnvil(Stream.of(REPAIR), 0);
        // scheduleAnvil still queues a run here, and the plugin start drops it because no anvil
        // registration was seen.
        assertTrue(Deferral.busy());
        PLUGIN.onRuntimeAvailable(null);
        assertFalse(Deferral.busy(), "no anvil registration was seen");
        Deferral.scheduleAnvil(Stream.of(REPAIR), 0);
        // A new arm drops a run left scheduled from before.
        Deferral.arm();
        assertFalse(Deferral.busy());
    }

    @Test
    void eachStacksRecipesAreBuiltOnlyWhenReached() {
        List<String> asked = new ArrayList<>();
        Iterator<ItemStack> stacks = List.of(new ItemStack(), new ItemStack(), new ItemStack()).iterator();
        Iterator<IJeiAnvilRecipe> books = Deferral.oneAtATime(stacks, stack -> {
            asked.add("stack");
            // The second stack gives null, which oneAtATime passes over, so the next recipe is
            // from the third stack with n equal to 3.
            return asked.size() == 2 ? null : Stream.of(new Anvil(stack, asked.size()));
        }).iterator();
        // Nothing is built until the iterator is pulled, and then only for the stack reached.
        assertEquals(List.of(), asked);
        assertEquals(1, ((Anvil) books.next()).n());
        assertEquals(1, asked.size());
        assertEquals(3, ((Anvil) books.next()).n(), "a stack without recipes is passed over");
        assertFalse(books.hasNext());
    }

    static <T> Registry<T> registry(List<T> values) {
        return new Registry<>() {
            // Ids are "test:e" plus the value's index, so the value at index 1 gets test:e1.
            @Override public ResourceLocation m_7981_(T value) { return new ResourceLocation("test", "e" + values.indexOf(value)); }
            @Override public Iterator<T> iterator() { return values.iterator(); }
        };
    }

    @Test
    void theDisenchantRecipesComeOnePerEnchantmentAndLevel() {
        Enchantment sharp = new Enchantment() {
            @Override public int m_6586_() { return 2; }
        }, treasure = new Enchantment() {
            @Override public boolean m_6589_() { return true; }
        };
        // standIn replaces registry lookups for enchantments and items, and is reset to null in
        // the finally block.
        RegistryUtil.standIn(Registries.f_256762_, registry(List.of(treasure, sharp)));
        RegistryUtil.standIn(Registries.f_256913_, registry(List.of(Items.f_41852_, new Item(), new Item())));
        try {
            List<Object> asked = new ArrayList<>();
            GrindstoneDisenchantGroups groups = new GrindstoneDisenchantGroups((stack, enchantment, id) -> asked.add(id),
                    (top, bottom) -> new ItemStack(top.m_41720_()));
            List<Object> made = new ArrayList<>();
            // next(0) may answer PAUSE, which is skipped, until it returns END.
            for (Object next; (next = groups.next(0)) != Deferral.END; ) {
                if (next != Deferral.PAUSE) made.add(next);
            }
            // The treasure-only enchantment is left out, and the other one, whose override returns
            // 2, gives levels 1 and 2.
            assertEquals(2, made.size(), "levels 1 and 2 of the one enchantment that is not treasure-only");
            assertEquals(List.of(new ResourceLocation("test", "e1"), new ResourceLocation("test", "e1")), asked);

            List<String> built = new ArrayList<>();
            GrindstoneDisenchant single = new GrindstoneDisenchant((stack, enchantment, id) -> true, (top, unused, uid) -> {
                built.add(uid.m_135815_());
                // Each uid ending in ".2" builds null, and the run passes over it.
                return uid.m_135815_().endsWith(".2") ? null : new IJeiGrindstoneRecipe() {
                };
            });
            assertTrue(single.next(Long.MAX_VALUE) instanceof IJeiGrindstoneRecipe);
            assertTrue(single.next(Long.MAX_VALUE) instanceof IJeiGrindstoneRecipe, "level 2 is skipped");
            assertSame(Deferral.END, single.next(Long.MAX_VALUE));
            assertEquals("grindstone.disenchantment.item.minecraft.air.e1.1", built.get(0));
            // Four builds are made, two of which return null.
            assertEquals(4, built.size(), "two items, two levels");
        } finally {
            RegistryUtil.standIn(Registries.f_256762_, null);
            RegistryUtil.standIn(Registries.f_256913_, null);
        }
        // The uid is always in the minecraft namespace and joins namespace, path and level with
        // dots.
        assertEquals(new ResourceLocation("minecraft", "grindstone.disenchantment.foo.bar.2"),
                GrindstoneDisenchantGroups.uid(new ResourceLocation("foo", "bar"), 2));
        assertNull(GrindstoneDisenchantGroups.uid(null, 1));
    }
}
