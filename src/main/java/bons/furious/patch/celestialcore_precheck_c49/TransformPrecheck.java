package bons.furious.patch.celestialcore_precheck_c49;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * celestialcore_transform_lookup_precheck — decide, for one dropped item, that
 * Celestial Core's transformation recipe lookup cannot resolve anything for it,
 * because no transformation recipe's block is under the item.
 *
 * <p>The recipe class, its block field and the recipe type are resolved from
 * string names; if any of them is missing, the precheck never answers.</p>
 */
public final class TransformPrecheck {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Switch; on unless the system property is {@code "false"}. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.celestialcoreTransformLookupPrecheck", "true"));

    /** Lookups answered without reading a recipe. */
    public static final AtomicLong SKIPPED = new AtomicLong();

    /**
     * The transformation recipe class and its {@code public} {@code Block} field:
     * {@code fluid} on {@code FluidTransformationRecipe}, otherwise {@code stat}
     * on {@code TransformationRecipe}.
     */
    private static final Class<?> RECIPE;
    private static final Field BLOCK;

    /** Whether the block below the item's on-block is checked too ({@code TransformationRecipe} layout). */
    private static final boolean TWO_READS;

    /** The {@code CCRecipes.RT_TRANSFORMATION} field. */
    private static final Field TYPE_ENTRY;

    static {
        Class<?> r = null;
        Field f = null;
        Field entry = null;
        boolean twoReads = false;
        ClassLoader cl = TransformPrecheck.class.getClassLoader();
        try {
            try {
                // The fluid-recipe layout is tried first; the older layout and its second block
                // read apply only when that class is absent. Loading with initialize false
                // resolves the names without running the mod's static initializers.
                r = Class.forName("com.xiaoyue.celestial_core.content.recipes."
                        + "FluidTransformationRecipe", false, cl);
                f = r.getField("fluid");
            } catch (ClassNotFoundException e) {
                r = Class.forName("com.xiaoyue.celestial_core.content.recipes."
                        + "TransformationRecipe", false, cl);
                f = r.getField("stat");
                twoReads = true;
            }
            entry = Class.forName("com.xiaoyue.celestial_core.register.CCRecipes", false, cl)
                    .getField("RT_TRANSFORMATION");
            // A field of any other type could not be cast to Block in build, so the precheck is
            // turned off as a whole instead.
            if (f.getType() != Block.class) {
                throw new IllegalStateException("recipe block field is " + f.getType());
            }
        } catch (Throwable t) {
            r = null;
            f = null;
            entry = null;
        }
        RECIPE = r;
        BLOCK = f;
        TWO_READS = twoReads;
        TYPE_ENTRY = entry;
    }

    /** Cached value of {@code CCRecipes.RT_TRANSFORMATION.get()}. */
    private static volatile RecipeType<?> type;

    /**
     * Only a resolved type is cached. While the entry is unreadable, is not a Supplier, or
     * supplies no RecipeType, each call retries and returns null.
     */
    private static RecipeType<?> type() {
        RecipeType<?> t = type;
        if (t != null) {
            return t;
        }
        try {
            Object h = TYPE_ENTRY.get(null);
            h = h instanceof Supplier ? ((Supplier<?>) h).get() : null;
            if (h instanceof RecipeType<?>) {
                type = t = (RecipeType<?>) h;
            }
        } catch (Throwable ignored) {
            // unresolved or not yet registered: no type, no precheck
        }
        return t;
    }

    /**
     * Snapshot of the blocks named across the transformation recipes, so the scan
     * can be skipped whenever none sits under the item. Rebuilt whenever the recipe
     * map's identity or size changes.
     */
    private record Snapshot(Map<?, ?> map, int size, Block[] blocks, boolean foreign) {
    }

    private static volatile Snapshot snapshot;

    /**
     * One recipe whose class is not exactly RECIPE, or whose field cannot be read, marks the whole
     * map foreign with no blocks, so the precheck stays out for that map. Null blocks are dropped
     * and duplicates kept once: three recipes on the same block give one entry.
     */
    private static Snapshot build(Map<?, ?> recipes) {
        List<Block> blocks = new ArrayList<>();
        boolean foreign = false;
        for (Object recipe : recipes.values()) {
            if (recipe == null || recipe.getClass() != RECIPE) {
                // A subclass may read more than the field knows about.
                foreign = true;
                break;
            }
            Block block;
            try {
                block = (Block) BLOCK.get(recipe);
            } catch (Throwable t) {
                foreign = true;
                break;
            }
            if (block != null && !blocks.contains(block)) {
                blocks.add(block);
            }
        }
        return new Snapshot(recipes, recipes.size(), foreign ? new Block[0] : blocks.toArray(new Block[0]), foreign);
    }

    /**
     * Blocks are compared by reference, not by equals.
     */
    private static boolean in(Block[] blocks, Block needle) {
        for (Block b : blocks) {
            if (b == needle) {
                return true;
            }
        }
        return false;
    }

    private static volatile boolean announced;

    private TransformPrecheck() {
    }

    /**
     * {@code true} when the transformation recipe lookup would certainly find nothing
     * for this item; {@code false} leaves the lookup to run.
     */
    public static boolean nothingCanHappen(ItemEntity entity) {
        if (!enabled || RECIPE == null) {
            return false;
        }
        Level level = entity.m_9236_();
        // When the recipe manager does not implement ByType, there is no map to check and the
        // lookup always runs.
        if (!(level.m_7465_() instanceof ByType byType)) {
            return false;
        }
        RecipeType<?> rt = type();
        if (rt == null) {
            return false;
        }
        Map<?, ?> recipes = byType.bons$celestialcore_precheck_c49ByType(rt);
        if (recipes == null) {
            return false;
        }

        // The volatile is read once into a local so the staleness test and the use see the same
        // snapshot.
        Snapshot snapshot = TransformPrecheck.snapshot;
        if (snapshot == null || snapshot.map() != recipes || snapshot.size() != recipes.size()) {
            snapshot = build(recipes);
            TransformPrecheck.snapshot = snapshot;
        }
        if (snapshot.foreign()) {
            return false;
        }
        // With an empty recipe map there is no block to look for, so the item is skipped without
        // reading the level.
        if (snapshot.size() > 0) {
            // The block the item stands on, and with the TransformationRecipe layout
            // the one below it too: any recipe block there means the lookup may
            // find something, hence must run.
            BlockPos pos = entity.m_20097_();
            boolean below = TWO_READS;
            BlockPos under = below ? entity.m_20097_().m_7495_() : null;
            // The on-block is checked before the one below, so a match there costs a single read.
            Block live = level.m_8055_(pos).m_60734_();
            if (in(snapshot.blocks(), live)) {
                return false;
            }
            Block live2 = below ? level.m_8055_(under).m_60734_() : null;
            if (below && in(snapshot.blocks(), live2)) {
                return false;
            }
        }

        // Counted only when the lookup is actually skipped.
        SKIPPED.incrementAndGet();
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: celestialcore_transform_lookup_precheck applies "
                    + "(dropped items skip Celestial Core's transformation recipe lookup "
                    + "when no recipe's block is under them)");
        }
        return true;
    }

    /** Exposes the recipe manager's recipes of one type. */
    public interface ByType {
        Map<ResourceLocation, ?> bons$celestialcore_precheck_c49ByType(RecipeType<?> type);
    }
}
