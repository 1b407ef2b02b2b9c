package bons.furious.patch.immersiveweathering_c49;

import com.ordana.immersive_weathering.data.block_growths.growths.ConfigurableBlockGrowth;
import com.ordana.immersive_weathering.data.block_growths.growths.IBlockGrowth;
import com.ordana.immersive_weathering.data.block_growths.growths.builtin.NoOpBlockGrowth;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/**
 * Runs Immersive Weathering's block growths from a per-tick-source table that leaves out no-op
 * and zero-chance growths, and can roll growth chances on a local copy of the world random's seed.
 */
public final class GrowthTable {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** opt-out via {@code -Dbons_and_furious.immersiveweatheringGrowthTable=false} */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System
            .getProperty("bons_and_furious.immersiveweatheringGrowthTable", "true"));

    /** opt-out via {@code -Dbons_and_furious.immersiveweatheringGrowthRollBatch=false}: every
     * growth then calls its own tryGrowing */
    public static volatile boolean rollBatch = !"false".equalsIgnoreCase(System
            .getProperty("bons_and_furious.immersiveweatheringGrowthRollBatch", "true"));

    /** {@code -Dbons_and_furious.immersiveweatheringGrowthTable.shadow=true}: every tick
     * recomputes the filtered growths and compares them with the table; mismatches are counted
     * and the first 20 logged */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.immersiveweatheringGrowthTable.shadow");
    /**
     * These counters accumulate for the whole process lifetime and are never reset here.
     */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /**
     * Shared empty result, also used as the type argument to toArray.
     */
    private static final IBlockGrowth[] EMPTY = new IBlockGrowth[0];

    // each piece logs once, the first time it engages
    private static volatile boolean announcedTable;
    private static volatile boolean announcedBatch;

    /** The filtered growths of one tick source, with the identities of the sets they came from */
    private static final class Table {
        /**
         * The exact set objects the table was built from, compared by identity in tick.
         */
        final Object universalRef;
        final Object blockRef;
        final IBlockGrowth[] universal;
        final IdentityHashMap<Block, IBlockGrowth[]> perBlock;

        Table(Object universalRef, Object blockRef, IBlockGrowth[] universal,
              IdentityHashMap<Block, IBlockGrowth[]> perBlock) {
            this.universalRef = universalRef;
            this.blockRef = blockRef;
            this.universal = universal;
            this.perBlock = perBlock;
        }
    }

    /**
     * One slot per TickSource constant, indexed by ordinal.
     */
    private static final Table[] TABLES = new Table[com.ordana.immersive_weathering.data.block_growths.TickSource.values().length];

    private GrowthTable() {}

    /** The growths of the set without no-op growths and configurable growths of zero chance;
     * {@link #EMPTY} when none remain */
    static IBlockGrowth[] remaining(java.util.Set<IBlockGrowth> entries) {
        if (entries == null || entries.isEmpty()) return EMPTY;
        List<IBlockGrowth> out = new ArrayList<>(entries.size());
        for (IBlockGrowth growth : entries) {
            if (growth == null) {
                out.add(null); // null entries are kept
                continue;
            }
            // The classes are compared exactly, so subclasses of NoOpBlockGrowth or
            // ConfigurableBlockGrowth are always kept.
            if (growth.getClass() == NoOpBlockGrowth.class) continue;
            if (growth.getClass() == ConfigurableBlockGrowth.class
                    && ((ConfigurableBlockGrowth) growth).getGrowthChance() == 0.0F) continue;
            out.add(growth);
        }
        // The result keeps the set's iteration order.
        return out.isEmpty() ? EMPTY : out.toArray(EMPTY);
    }

    // per-block entries with no growths left are dropped
    private static Table build(Set<IBlockGrowth> global, Map<Block, Set<IBlockGrowth>> blockSpecific) {
        IdentityHashMap<Block, IBlockGrowth[]> perBlock = new IdentityHashMap<>();
        if (blockSpecific != null) {
            for (Map.Entry<Block, Set<IBlockGrowth>> entry : blockSpecific.entrySet()) {
                IBlockGrowth[] growths = remaining(entry.getValue());
                // A block with no growths left gets no map entry, so the lookup in tick returns
                // null for it.
                if (growths.length > 0) perBlock.put(entry.getKey(), growths);
            }
        }
        return new Table(global, blockSpecific, remaining(global), perBlock);
    }

    /** Runs the growths of a tick from the cached table, rebuilt whenever the given sets are not
     * the ones it was built from; false only for a null source or state */
    public static boolean tick(
            com.ordana.immersive_weathering.data.block_growths.TickSource source,
            net.minecraft.world.level.block.state.BlockState state,
            net.minecraft.server.level.ServerLevel level, BlockPos pos,
            java.util.Set<IBlockGrowth> global,
            java.util.Map<net.minecraft.world.level.block.Block, java.util.Set<IBlockGrowth>> blockSpecific) {
        if (source == null || state == null) return false;

        int index = source.ordinal();
        Table table = TABLES[index];
        // Only identity is compared, so growths added to or removed from the same set objects
        // don't trigger a rebuild. The shadow check compares against the live sets for that case.
        if (table == null || table.universalRef != global || table.blockRef != blockSpecific) {
            // The rebuild comes before the config and block checks, so the table follows the sets
            // even while block growths are switched off.
            table = TABLES[index] = build(global, blockSpecific);
            if (!announcedTable) {
                announcedTable = true;
                LOGGER.info("Bons and Furious: immersiveweathering_growth_table applies (Immersive Weathering's block growths come from a table without no-op entries){}",
                        SHADOW ? " - shadow verification on" : "");
            }
        }

        // Returns true here and below: the tick counts as handled even when nothing grows.
        if (!com.ordana.immersive_weathering.configs.CommonConfigs.BLOCK_GROWTHS.get()) return true;

        net.minecraft.world.level.block.Block block = state.m_60734_();
        if (block instanceof com.ordana.immersive_weathering.data.block_growths.IConditionalGrowingBlock conditional
                && !conditional.canGrow(state)) return true;

        IBlockGrowth[] specific = table.perBlock.get(block);
        IBlockGrowth[] shared = table.universal;

        // The shadow check runs before the empty shortcut, so blocks with nothing to run are
        // verified too.
        if (SHADOW) shadow(shared, specific, global, blockSpecific, block);

        // nothing to run: the biome supplier is never created
        if (shared.length == 0 && specific == null) return true;

        // one memoized biome lookup shared by every growth
        com.google.common.base.Supplier<net.minecraft.core.Holder<Biome>> biome =
                com.google.common.base.Suppliers.memoize(() -> level.m_204166_(pos));

        // universal growths first, then the block-specific ones
        if (shared.length > 0) run(shared, pos, state, level, biome);
        if (specific != null) run(specific, pos, state, level, biome);
        return true;
    }

    public static boolean untouched(Class<?> c) {
        return UNTOUCHED.get(c);
    }

    // per class: false, logged once, when one of its methods was merged from a mixin outside bons.furious
    private static final ClassValue<Boolean> UNTOUCHED = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            // Only methods declared on the class itself are inspected. ClassValue caches the
            // answer per class, so the message appears at most once per class.
            for (Method method : type.getDeclaredMethods()) {
                MixinMerged merged = method.getAnnotation(MixinMerged.class);
                if (merged != null && !merged.mixin().startsWith("bons.furious.")) {
                    LOGGER.info("Bons and Furious: immersiveweathering"
                            + "_growth_roll_batch stands aside ("
                            + "{} is changed by {}); growth chances keep one draw each",
                            type.getSimpleName(), merged.mixin());
                    return false;
                }
            }
            return true;
        }
    };

    /** the world random's seed when it is a plain LegacyRandomSource and neither it nor
     * BitRandomSource was changed by a foreign mixin; null otherwise */
    private static java.util.concurrent.atomic.AtomicLong seedOf(net.minecraft.server.level.ServerLevel level) {
        net.minecraft.util.RandomSource random = level.f_46441_;
        // The class is compared exactly, so a subclass of LegacyRandomSource, or a random without
        // the SeedAccess accessor, falls back to the per-growth path.
        if (random == null || random.getClass() != net.minecraft.world.level.levelgen.LegacyRandomSource.class
                || !(random instanceof SeedAccess)
                || !UNTOUCHED.get(net.minecraft.world.level.levelgen.LegacyRandomSource.class)
                || !UNTOUCHED.get(net.minecraft.world.level.levelgen.BitRandomSource.class)) return null;
        return ((SeedAccess) random).bons$iwC49Seed();
    }

    /** Runs the growths in order. With a batched seed, the chance roll of a configurable growth
     * is done on a local copy of the seed: a miss only advances the copy and skips the growth, a
     * hit publishes the copy without that draw and lets tryGrowing make it; zero-chance growths
     * are skipped */
    private static void run(IBlockGrowth[] growths, BlockPos pos, net.minecraft.world.level.block.state.BlockState state,
                            net.minecraft.server.level.ServerLevel level, java.util.function.Supplier<Holder<Biome>> biome) {
        // With rollBatch off or no usable seed, each growth runs its own tryGrowing unchanged.
        java.util.concurrent.atomic.AtomicLong seeds = rollBatch ? seedOf(level) : null;
        if (seeds == null) {
            for (IBlockGrowth growth : growths) growth.tryGrowing(pos, state, level, biome);
            return;
        }
        // published is what the shared seed held when last read here. chain is the local copy with
        // the missed draws applied.
        long published = seeds.get();
        long chain = published;
        for (IBlockGrowth growth : growths) {
            // Null entries and growths of other classes never roll here and go straight to
            // tryGrowing.
            if (growth != null && growth.getClass() == ConfigurableBlockGrowth.class) {
                float chance = ((ConfigurableBlockGrowth) growth).getGrowthChance();
                // A zero chance takes no draw; the growth is skipped outright.
                if (chance == 0.0F) continue;
                // one nextFloat: the 48-bit LCG step, then the top 24 bits scaled by 2^-24
                long next = chain * 0x5DEECE66DL + 0xBL & ((1L << 48) - 1);
                // Worked number: a draw whose top 24 bits are 0x400000 gives exactly 0.25, which
                // is not below a chance of 0.25, so it misses.
                if (!(((int) (next >> 24)) * 0x1.0p-24f < chance)) {
                    chain = next;
                    continue;
                }
            }
            // Before tryGrowing, the misses so far are written to the shared seed, leaving out
            // this growth's own draw.
            if (chain != published) publish(seeds, published, chain);
            growth.tryGrowing(pos, state, level, biome);
            // tryGrowing may draw from the world random, so both copies restart from whatever it
            // left.
            published = chain = seeds.get();
        }
        // Trailing misses are written back in one step. Three misses in a row advance the seed
        // three LCG steps with a single compareAndSet.
        if (chain != published) {
            publish(seeds, published, chain);
            // The batch message is logged the first time a run ends with misses to write back.
            if (!announcedBatch) {
                announcedBatch = true;
                LOGGER.info("Bons and Furious: immersiveweathering"
                        + "_growth_roll_batch applies (Immersive Weathering's growth chances roll on a local copy of the world random's seed)");
            }
        }
    }

    /** Writes the advanced seed back; a seed changed meanwhile by someone else is reported the
     * way the game's threading detector reports it */
    private static void publish(java.util.concurrent.atomic.AtomicLong seeds, long expected, long next) {
        // compareAndSet fails when the seed no longer holds expected, meaning it changed between
        // the read and this write.
        if (!seeds.compareAndSet(expected, next)) {
            throw net.minecraft.util.ThreadingDetector.m_199417_("LegacyRandomSource", null);
        }
    }

    // recomputes the filtered growths from the live sets and counts, and logs the first 20,
    // differences from the table
    private static void shadow(IBlockGrowth[] shared, IBlockGrowth[] specific,
                               java.util.Set<IBlockGrowth> global,
                               java.util.Map<net.minecraft.world.level.block.Block, java.util.Set<IBlockGrowth>> blockSpecific,
                               net.minecraft.world.level.block.Block block) {
        SHADOW_CHECKS.incrementAndGet();
        IBlockGrowth[] liveGlobal = remaining(global);
        IBlockGrowth[] liveSpecific = remaining(blockSpecific == null ? null : blockSpecific.get(block));
        // Arrays.equals compares element by element with equals. A missing per-block entry counts
        // as an empty one.
        if (!(Arrays.equals(liveGlobal, shared)
                && Arrays.equals(liveSpecific, specific == null ? EMPTY : specific))) {
            // Every mismatch is counted, but logging stops after the 20th.
            long n = SHADOW_MISMATCHES.incrementAndGet();
            if (n <= 20) {
                LOGGER.warn("Bons and Furious: immersiveweathering"
                        + "_growth_table shadow mismatch #{} for {}: live {} / {} growths, table {} / {}",
                        n, block, liveGlobal.length, liveSpecific.length,
                        shared.length, specific == null ? 0 : specific.length);
            }
        }
    }
}
