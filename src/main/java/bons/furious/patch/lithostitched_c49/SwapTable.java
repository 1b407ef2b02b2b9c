/*
 * Turns a swap map of block ids into an identity map from block to block, built once per
 * processor, so that each swap is a single lookup. build resolves every id through the block
 * registry and returns the shared STOCK sentinel when any id fails, which tells the caller to run
 * the processor's own swap. target then answers per block. With shadow verification on, the caller
 * passes both results to shadow, which counts the checks and the mismatches.
 */
package bons.furious.patch.lithostitched_c49;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A block swap processor's swap map turned into a block-to-block table, built once per processor.
 */
public final class SwapTable {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Read once at class load; only false, in any case, turns the table off.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.lithostitchedBlockSwapTable", "true"));
    /**
     * Boolean.getBoolean is on only when the property equals true, ignoring case.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.lithostitchedBlockSwapTable.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Sentinel, compared by identity: the map can't be tabulated, so the processor's own swap runs. */
    public static final SwapTable STOCK = new SwapTable(Map.of());

    private static volatile boolean announced;

    private final Map<Block, Block> targets;

    private SwapTable(Map<Block, Block> targets) {
        this.targets = targets;
    }

    /** The table of the swap map; {@link #STOCK} when an id names no block or names it under another id. */
    public static SwapTable build(Map<ResourceLocation, ResourceLocation> swaps) {
        // A null map counts as one that can't be tabulated; an empty map instead yields a table
        // that swaps nothing.
        if (swaps == null) {
            return STOCK;
        }
        // Identity keys suffice because block() only accepts a block that the registry maps back
        // to its own id.
        Map<Block, Block> targets = new IdentityHashMap<>();
        for (Map.Entry<ResourceLocation, ResourceLocation> swap : swaps.entrySet()) {
            Block from = block(swap.getKey());
            Block to = block(swap.getValue());
            // One unresolved entry abandons the whole table, since a partial table would leave
            // that entry's block unswapped.
            if (from == null || to == null) {
                return STOCK;
            }
            targets.put(from, to);
        }
        // Logged on the first table built; the flag only stops later builds from repeating it.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: lithostitched_block_swap_table applies (Lithostitched's block swap processor swaps through a table built once per processor){}", SHADOW ? " - shadow verification on" : "");
        }
        return new SwapTable(targets);
    }

    private static Block block(ResourceLocation id) {
        // A null id resolves to no block, so its entry makes build return STOCK.
        Block block = id == null ? null : BuiltInRegistries.f_256975_.m_7745_(id);
        // A registry that answers unknown ids with its default block gives it under another id.
        return block != null && id.equals(BuiltInRegistries.f_256975_.m_7981_(block)) ? block : null;
    }

    /** The block this one is swapped to, or null when it is not swapped. */
    public Block target(Block block) {
        return targets.get(block);
    }

    /** Compares the processor's own result with the table's; counts and logs the first 20 mismatches. */
    public static void shadow(StructureTemplate.StructureBlockInfo original, StructureTemplate.StructureBlockInfo table, String pos) {
        // Checks are counted before the comparison, so SHADOW_MISMATCHES over SHADOW_CHECKS gives
        // the mismatch rate.
        SHADOW_CHECKS.incrementAndGet();
        if (!Objects.equals(original, table)) {
            long mismatches = SHADOW_MISMATCHES.incrementAndGet();
            // Mismatch numbers start at 1, so #1 through #20 are logged and later ones are only
            // counted.
            if (mismatches <= 20) {
                LOGGER.warn("Bons and Furious: lithostitched_block_swap_table shadow mismatch #{} at {}: the processor gave {}, the table {}", mismatches, pos, original, table);
            }
        }
    }
}
