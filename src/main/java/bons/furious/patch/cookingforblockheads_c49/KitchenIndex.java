package bons.furious.patch.cookingforblockheads_c49;

import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.blay09.mods.cookingforblockheads.api.capability.IKitchenItemProvider;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Index of the items the kitchen item providers hold, built when the providers of a kitchen are
 * handed out, so that recipe book searches for an item no provider holds can be skipped.
 *
 * <p>The index only answers for the provider list it was built over, on the thread that built it;
 * anything else searches in full.
 */
public final class KitchenIndex {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Read again by every open and absent call, so turning it off while an index is open makes
     * absent return false from then on.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.cookingforblockheadsRecipeBookItemIndex", "true"));
    /** Shadow mode, switched on by a system property. */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.cookingforblockheadsRecipeBookItemIndex.shadow");
    /** Checks made in shadow mode. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    /** Items found although the index had no slot holding them. */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    public static long answered;
    private static volatile boolean announced;

    /** Package prefix of the Cooking for Blockheads classes. */
    private static final String CFB = "net.blay09.mods.cookingforblockheads.";

    /**
     * The providers whose stacks this index can read. Each is matched by exact class and a provider of
     * any other class is never indexed, so no other provider, subclass or override escapes the search.
     * A class that cannot be found stays {@code null} and matches nothing.
     */
    private static final Class<?> DEFAULT =
            find(CFB + "api.capability.DefaultKitchenItemProvider");
    private static final Class<?> ITEM_HANDLER =
            find(CFB + "compat.ItemHandlerKitchenItemProvider");
    private static final Class<?> COUNTER =
            find(CFB + "tile.CounterBlockEntity$2");
    private static final Class<?> FRUIT_BASKET =
            find(CFB + "tile.FruitBasketBlockEntity$2");
    private static final Class<?> SPICE_RACK =
            find(CFB + "tile.SpiceRackBlockEntity$2");
    private static final Class<?> FRIDGE =
            find(CFB + "tile.FridgeBlockEntity$2");
    private static final Class<?> CUTTING_BOARD =
            find(CFB + "tile.CuttingBoardBlockEntity$1");
    private static final Class<?> SINK =
            find(CFB + "tile.SinkBlockEntity$SinkItemProvider");
    private static final Class<?> MILK_JAR =
            find(CFB + "tile.MilkJarBlockEntity$MilkJarItemProvider");

    /** The index of the search running now, or {@code null}. */
    private static volatile Scope current;

    /** Extra stacks of the fridge provider. */
    public interface FridgeStacks {
        ItemStack bons$cookingforblockheads_c49Snow();

        ItemStack bons$cookingforblockheads_c49Ice();
    }

    /** Extra stack of the cutting board provider. */
    public interface CuttingBoardStack {
        ItemStack bons$cookingforblockheads_c49Board();
    }

    /** The fixed stacks of the sink and milk jar providers. */
    public interface FixedStacks {
        NonNullList<ItemStack> bons$cookingforblockheads_c49Stacks();
    }

    /**
     * A class that cannot be loaded or linked yields null. Since getClass never returns null, no
     * provider then matches that class.
     */
    private static Class<?> find(String name) {
        try {
            // Not initialised: only its identity is compared.
            return Class.forName(name, false, KitchenIndex.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /**
     * The index built for one search. Immutable once built.
     */
    private static final class Scope {
        /** The thread that built the index; no other thread may use it. */
        final Thread owner;
        /** The provider list the index was built over. */
        final List<?> providers;
        /** A reference set: answering "is this item present" never runs {@code equals}. */
        final ReferenceOpenHashSet<Item> items;

        Scope(Thread owner, List<?> providers, ReferenceOpenHashSet<Item> items) {
            this.owner = owner;
            this.providers = providers;
            this.items = items;
        }
    }

    private KitchenIndex() {}

    /**
     * Begins indexing the searches about to run over {@code providers}. Any earlier index is dropped
     * first, and none is kept if a provider is not understood.
     *
     * @param providers what {@code getAllKitchenItemProviders} is about to return
     * @return {@code providers}, for the caller to return
     */
    public static <T> List<T> open(List<T> providers) {
        // Cleared before any early return, so a disabled or failed open never leaves the index of
        // an earlier list in place.
        current = null;
        if (!enabled || providers == null) return providers;

        final ReferenceOpenHashSet<Item> items = new ReferenceOpenHashSet<>();

        for (int i = 0, size = providers.size(); i < size; i++) {
            // A single provider that is not understood voids the whole index. Otherwise absent
            // could report an item missing while an unindexed provider holds it.
            if (!collect(providers.get(i), items)) {
                // Something unrecognised: no index, so every search runs in full.
                return providers;
            }
        }

        // Published only once fully built. Scope's fields are final and current is volatile, so a
        // reader sees the complete set.
        current = new Scope(Thread.currentThread(), providers, items);

        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: cookingforblockheads_recipe_book_item_index applies "
                    + "(recipe book searches skip items no kitchen slot holds)");
        }

        return providers;
    }

    /** Ends the index, if the calling thread built it. */
    public static void close() {
        final Scope index = current;
        // A close from another thread leaves the index as it is. Only its owner ends it.
        if (index != null && index.owner == Thread.currentThread()) {
            current = null;
        }
    }

    /**
     * Whether {@code stack} is certainly absent from every kitchen item handler of {@code providers}.
     * Only ever answers {@code true} for the providers the open index was built over, on the thread that
     * built it: anything else searches in full.
     */
    public static boolean absent(ItemStack stack, List<?> providers) {
        final Scope index = current;
        // Lists are compared by identity, so a different list with the same providers still gets
        // false and a full search.
        if (index == null || index.providers != providers || index.owner != Thread.currentThread()
                || !enabled) {
            return false;
        }

        // A stack for which m_41619_ is true is never reported absent. Otherwise the answer is
        // only as fresh as the stacks read at open.
        return !stack.m_41619_() && !index.items.contains(stack.m_41720_());
    }

    /**
     * Adds the items of {@code provider}, if its class is one of the known providers.
     *
     * @return true if {@code provider} has been understood
     */
    private static boolean collect(Object provider,
            ReferenceOpenHashSet<Item> items) {
        if (provider == null) return false;

        final Class<?> clazz = provider.getClass();

        // Exact class equality. A subclass fails every test here and, through the final return
        // false, voids the index.
        if (clazz == DEFAULT
                || clazz == ITEM_HANDLER
                || clazz == COUNTER
                || clazz == FRUIT_BASKET
                || clazz == SPICE_RACK) {
            addSlots((IKitchenItemProvider) provider, items);
            return true;
        }

        // The fridge also offers the snow and ice stacks beyond its slots. Leaving them out would
        // let absent report those items missing.
        if (clazz == FRIDGE) {
            addSlots((IKitchenItemProvider) provider, items);

            final FridgeStacks fridge = (FridgeStacks) provider;
            add(fridge.bons$cookingforblockheads_c49Snow(), items);
            add(fridge.bons$cookingforblockheads_c49Ice(), items);
            return true;
        }

        // The board stack is indexed along with the slots for the same reason as the fridge
        // extras.
        if (clazz == CUTTING_BOARD) {
            addSlots((IKitchenItemProvider) provider, items);
            add(((CuttingBoardStack) provider).bons$cookingforblockheads_c49Board(), items);
            return true;
        }

        // No slots are read here; only the fixed list counts.
        if (clazz == SINK || clazz == MILK_JAR) {
            // These providers expose a fixed list of stacks instead of slots.
            final NonNullList<ItemStack> stacks = ((FixedStacks) provider).bons$cookingforblockheads_c49Stacks();
            for (int i = 0, size = stacks.size(); i < size; i++) {
                add(stacks.get(i), items);
            }
            return true;
        }

        return false;
    }

    /** Adds the stack of every slot of {@code provider}. */
    private static void addSlots(IKitchenItemProvider provider,
            ReferenceOpenHashSet<Item> items) {
        for (int i = 0, slots = provider.getSlots(); i < slots; i++) {
            add(provider.getStackInSlot(i), items);
        }
    }

    private static void add(ItemStack stack,
            ReferenceOpenHashSet<Item> items) {
        // Null stacks and stacks for which m_41619_ is true add no item.
        if (stack == null || stack.m_41619_()) {
            return;
        }

        items.add(stack.m_41720_());
    }

    /**
     * Counts an item that was found although no indexed slot holds it, and logs the first twenty.
     */
    public static void shadowFound(ItemStack stack) {
        // Every mismatch is counted, but only numbers 1 to 20 are logged; from 21 on the counter
        // alone grows.
        final long misses = SHADOW_MISMATCHES.incrementAndGet();

        if (misses <= 20) {
            LOGGER.warn(
                    "Bons and Furious: cookingforblockheads_recipe_book_item_index shadow mismatch #{}: "
                            + "{} was found although no indexed slot holds it",
                    misses,
                    stack);
        }
    }
}
