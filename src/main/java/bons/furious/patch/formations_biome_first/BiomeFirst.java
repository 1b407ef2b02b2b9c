package bons.furious.patch.formations_biome_first;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;
import com.supermartijn642.formations.structure.FormationsSinglePoolElement;
import com.supermartijn642.formations.structure.StructurePlacement;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.LongAdder;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

import org.slf4j.Logger;

/**
 * Tests a Formations structure's biome over the searched column before its placement search. When
 * no quart allows the structure and ACTIVE holds, the search is skipped and answers empty.
 */
public final class BiomeFirst {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Verification mode: the search always runs and its result is checked against the prediction. */
    public static final boolean VERIFY = Boolean.getBoolean("bons_and_furious.formationsBiomeFirst.verify");
    /** On by default; {@code -Dbons_and_furious.formationsBiomeFirst=false} turns it off. */
    public static final boolean ACTIVE = !VERIFY
        && !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.formationsBiomeFirst", "true"));
    /**
     * Prints a summary of the counters at shutdown; on under {@link #VERIFY} or with
     * {@code -Dbons_and_furious.formationsBiomeFirst.metrics=true}.
     */
    public static final boolean METRICS = VERIFY
        || Boolean.getBoolean("bons_and_furious.formationsBiomeFirst.metrics");
    /**
     * VERIFY forces METRICS and clears ACTIVE, so in verify mode decisions are made and counted
     * but the shipped search always runs.
     */
    public static final boolean ON = ACTIVE || METRICS;

    /**
     * Decision codes for Prediction; NONE means no decision was recorded, and verify then does
     * nothing.
     */
    public static final int NONE = 0, PASS = 1, SKIP = 2;

    /** Placement searches seen while ON. */
    public static final LongAdder ATTEMPTS = new LongAdder();
    /** Searches whose column has no allowed biome. */
    public static final LongAdder SKIPPED = new LongAdder();
    /** Biome reads the column cache could not answer. */
    public static final LongAdder LOOKUPS = new LongAdder();
    /** Per-y answers served from the column cache. */
    public static final LongAdder KEPT_ANSWERS = new LongAdder();
    /** Searches left as shipped: other start element type or heights out of range. */
    public static final LongAdder OTHER = new LongAdder();
    /** Searches left as shipped because the generator redefines its height methods. */
    public static final LongAdder OTHER_GENERATOR = new LongAdder();

    /** Verify mode: predictions checked. */
    public static final LongAdder CHECKED = new LongAdder();
    /** Verify mode: skips whose found position has an allowed biome. */
    public static final LongAdder WRONG = new LongAdder();
    /** Verify mode: found stubs outside the predicted column's height range. */
    public static final LongAdder MISPREDICTED = new LongAdder();

    static {
        if (METRICS) {
            // Registered only when METRICS is on; prints to standard output once, at JVM shutdown.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println(
                "Bons and Furious formations_structure_biome_first: attempts " + ATTEMPTS.sum()
                    + ", " + (VERIFY ? "the switch would skip " : "skipped ") + SKIPPED.sum()
                    + ", biome lookups " + LOOKUPS.sum()
                    + ", kept answers used " + KEPT_ANSWERS.sum()
                    + ", left as shipped: other start element type " + OTHER.sum()
                    + ", generator with its own height methods " + OTHER_GENERATOR.sum()
                    + (VERIFY ? ", stubs checked " + CHECKED.sum()
                        + ", wrong " + WRONG.sum()
                        + ", mispredicted " + MISPREDICTED.sum() : "")), "Bons and Furious Formations biome-first summary"));
        }
    }

    /**
     * Guards the one-time info message at the first real skip.
     */
    private static volatile boolean announced;

    private BiomeFirst() {}

    /**
     * One decision, handed back with its inputs so the mixin can verify it at the exit: the column the
     * decision read, and which branch it took.
     */
    public static final class Prediction {
        public int decision = NONE;
        public int x, z, yLo, yHi;
    }

    /** The start element types the prediction handles. */
    public static boolean knownElement(StructurePoolElement element) {
        // A null element yields a null type and so is never known.
        Class<?> type = element == null ? null : element.getClass();
        // exact class match: subclasses are not accepted
        return type == FormationsSinglePoolElement.class || type == SinglePoolElement.class;
    }

    /** Mixin entry {@code simple}: one column at (x, z), heights shifted by the element's height. */
    public static Optional<Integer> simple(StructurePlacement self, Structure.GenerationContext context,
                                           BoundingBox box, Operation<Optional<Integer>> findValidSpawnY,
                                           int x, int z, StructurePoolElement element,
                                           Prediction prediction) {
        if (!eligible(context, element)) return findValidSpawnY.call(self, context, box);
        // Block heights are taken as long so the shifts below cannot overflow int.
        LevelHeightAccessor heightAccessor = context.f_226629_();
        int minBuildHeight = heightAccessor.m_141937_();
        int maxBuildHeight = heightAccessor.m_151558_();
        int pieceHeight = element.m_210540_();
        // With build heights -64..320 and a piece height of 10: minY = max(-64, -73) = -64 and
        // maxY = 320 - 10 + 1 = 311.
        long minY = Math.max(minBuildHeight, (long) minBuildHeight - pieceHeight + 1L);
        long maxY = (long) maxBuildHeight - pieceHeight + 1L;
        return decide(self, context, box, findValidSpawnY, x, z, minY, maxY, prediction);
    }

    /** Mixin entry {@code pieced}: the box centre over the whole build range, shifted up by one. */
    public static Optional<Integer> pieced(StructurePlacement self, Structure.GenerationContext context,
                                           BoundingBox box, Operation<Optional<Integer>> findValidSpawnY,
                                           StructurePoolElement element, Prediction prediction) {
        if (!eligible(context, element)) return findValidSpawnY.call(self, context, box);
        LevelHeightAccessor heightAccessor = context.f_226629_();
        // Integer midpoint truncating toward zero: 10 and 15 give 12, -15 and -10 give -12.
        int x = (box.m_162399_() + box.m_162395_()) / 2;
        int z = (box.m_162401_() + box.m_162398_()) / 2;
        // Whole build range shifted up by one, e.g. -64..320 becomes -63..321.
        return decide(self, context, box, findValidSpawnY, x, z,
            heightAccessor.m_141937_() + 1L, heightAccessor.m_151558_() + 1L, prediction);
    }

    /** Counts the attempt; true for a known element under a generator with plain height methods. */
    private static boolean eligible(Structure.GenerationContext context, StructurePoolElement element) {
        if (!ON) return false;
        // Every call while ON counts as an attempt, including ones then left to the shipped
        // search.
        ATTEMPTS.increment();
        if (!knownElement(element)) { OTHER.increment(); return false; }
        // A missing generator is counted like one with its own height methods.
        if (context.f_226622_() == null
                || !PLAIN_HEIGHTS.get(context.f_226622_().getClass())) {
            OTHER_GENERATOR.increment();
            return false;
        }
        return true;
    }

    /** Methods a generator subclass must not redefine for the prediction to hold. */
    private static final Set<String> HEIGHT_METHODS = Set.of(
        "m_214096_",
        "m_214184_",
        "m_223221_",
        "m_223235_",
        "m_62218_");

    /** Per generator class: a NoiseBasedChunkGenerator whose subclass chain declares none of HEIGHT_METHODS. */
    private static final ClassValue<Boolean> PLAIN_HEIGHTS = new ClassValue<>() {
        // ClassValue computes this once per generator class and caches it.
        @Override
        protected Boolean computeValue(Class<?> generator) {
            try {
                if (!NoiseBasedChunkGenerator.class.isAssignableFrom(generator)) return false;
                // Walks from the generator up to NoiseBasedChunkGenerator (excluded), so only
                // methods declared by subclasses disqualify it.
                for (Class<?> c = generator; c != NoiseBasedChunkGenerator.class; c = c.getSuperclass()) {
                    for (Method m : c.getDeclaredMethods()) {
                        if (HEIGHT_METHODS.contains(m.getName())) return false;
                    }
                }
                return true;
            } catch (Throwable t) {
                // Reflection failures count as not plain, leaving the shipped search in place.
                return false;
            }
        }
    };

    /** Reads the column's biomes and either skips the search or runs it. */
    private static Optional<Integer> decide(StructurePlacement self, Structure.GenerationContext context,
                                            BoundingBox box, Operation<Optional<Integer>> findValidSpawnY,
                                            int x, int z, long locateMinY, long locateMaxY,
                                            Prediction prediction) {
        // heights out of this range are left to the shipped search
        if (locateMinY < -(1 << 20) || locateMaxY > (1 << 20)) {
            // The ±2^20 bound (1,048,576) keeps the int casts of these heights exact in the
            // prediction and the biome scan.
            OTHER.increment();
            return findValidSpawnY.call(self, context, box);
        }
        boolean noAllowedBiome;
        // On failure the prediction is left untouched, so verify checks nothing for this search.
        try {
            noAllowedBiome = noAllowedBiome(context, x, z, locateMinY, locateMaxY);
        } catch (Throwable t) {
            // any failure in the biome read leaves the decision to the shipped search
            return findValidSpawnY.call(self, context, box);
        }
        // Recorded before a skip returns, so verify sees both skip and pass decisions.
        if (prediction != null) {
            prediction.decision = noAllowedBiome ? SKIP : PASS;
            prediction.x = x;
            prediction.z = z;
            prediction.yLo = (int) locateMinY;
            prediction.yHi = (int) locateMaxY;
        }
        // Counted whether or not ACTIVE, so in verify or metrics-only mode it tallies the skips
        // that would happen.
        if (noAllowedBiome) SKIPPED.increment();
        if (noAllowedBiome && ACTIVE) {
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: formations_structure_biome_first applies (Formations structures test their biome before their placement search)");
            }
            // Same answer as a search that found no spawn height.
            return Optional.empty();
        }
        return findValidSpawnY.call(self, context, box);
    }

    /** True when no quart of the column in {@code [minY, maxY]} carries a biome the structure allows. */
    static boolean noAllowedBiome(Structure.GenerationContext context, int x, int z, long minY, long maxY) {
        // An empty range has no quart that could allow the structure, so the search is skipped.
        if (minY > maxY) return true; // empty range
        BiomeSource source = context.f_226622_().m_62218_();
        Climate.Sampler sampler = context.f_226624_().m_224579_();
        Predicate<Holder<Biome>> biomePredicate = context.f_226630_();
        LevelHeightAccessor height = context.f_226629_();
        int quartX = QuartPos.m_175400_(x), quartZ = QuartPos.m_175400_(z);
        int quartMinY = QuartPos.m_175400_((int) minY), quartMaxY = QuartPos.m_175400_((int) maxY);
        // The column is keyed on build heights, not on the searched range, so searches with
        // different ranges in one column share its cache.
        Column column = Columns.get(source, sampler, quartX, quartZ, height.m_141937_(), height.m_151558_());
        // scans top-down
        for (int qy = quartMaxY; qy >= quartMinY; qy--) {
            if (biomePredicate.test(column.biome(source, sampler, quartX, qy, quartZ))) return false;
        }
        return true;
    }

    /** Cached biomes of one quart column, indexed by quart y. */
    static final class Column {
        BiomeSource source; Climate.Sampler sampler; int qx, qz, min, max, base; Holder<Biome>[] biomes;

        void reset(BiomeSource source, Climate.Sampler sampler, int qx, int qz, int min, int max) {
            this.source = source; this.sampler = sampler; this.qx = qx; this.qz = qz; this.min = min; this.max = max;
            // One slot of slack below the lowest quart and about two above, so the shifted search
            // ranges still index into the array.
            this.base = QuartPos.m_175400_(min) - 1;
            int size = (QuartPos.m_175400_(max + 1) - base) + 2;
            // A large enough array is reused and cleared, since a null entry means not yet read.
            if (biomes == null || biomes.length < size) biomes = new Holder[size]; else Arrays.fill(biomes, null);
        }

        /**
         * Source and sampler match by identity, not equality.
         */
        boolean is(BiomeSource source, Climate.Sampler sampler, int qx, int qz, int min, int max) {
            return this.source == source && this.sampler == sampler && this.qx == qx && this.qz == qz
                && this.min == min && this.max == max;
        }

        Holder<Biome> biome(BiomeSource source, Climate.Sampler sampler, int quartX, int quartY, int quartZ) {
            int i = quartY - base;
            // Quarts outside the array are read from the source every time and never cached.
            if (i >= 0 && i < biomes.length && biomes[i] != null) { KEPT_ANSWERS.increment(); return biomes[i]; }
            LOOKUPS.increment();
            Holder<Biome> biome = source.m_203407_(quartX, quartY, quartZ, sampler);
            if (i >= 0 && i < biomes.length) biomes[i] = biome;
            return biome;
        }
    }

    /**
     * Per-thread cache of the two most recently used columns. A column matches on source, sampler,
     * quart x/z and build height range; a miss resets the column used less recently.
     */
    static final class Columns {
        /**
         * One pair per thread, so columns are never shared and need no locking.
         */
        private static final ThreadLocal<Columns> MINE = ThreadLocal.withInitial(Columns::new);

        final Column first = new Column(), second = new Column(); boolean lastWasFirst;

        static Column get(BiomeSource source, Climate.Sampler sampler, int qx, int qz, int min, int max) {
            Columns columns = MINE.get();
            // A column whose biomes are still null was never reset and matches nothing.
            if (columns.first.biomes != null && columns.first.is(source, sampler, qx, qz, min, max)) {
                columns.lastWasFirst = true; return columns.first;
            }
            if (columns.second.biomes != null && columns.second.is(source, sampler, qx, qz, min, max)) {
                columns.lastWasFirst = false; return columns.second;
            }
            // Evicts the column not used last; the first miss on a new thread takes first, the
            // next takes second.
            Column evict = columns.lastWasFirst ? columns.second : columns.first;
            evict.reset(source, sampler, qx, qz, min, max);
            columns.lastWasFirst = (evict == columns.first);
            return evict;
        }
    }

    /**
     * Verify mode only: called with the stub the shipped search found. The stub must sit in the
     * predicted column within the predicted heights, and after a SKIP decision its position must not
     * have an allowed biome. The first 20 failures of each kind are logged.
     */
    public static void verify(Structure.GenerationContext context, Optional<Structure.GenerationStub> found,
                              Prediction prediction, String kind) {
        // Returns when not verifying, without a prediction, or when no decision was recorded.
        if (!VERIFY || prediction == null || prediction.decision == NONE) return;
        CHECKED.increment();
        // An empty result is counted as checked but has no position to test.
        if (found != null && !found.isEmpty()) {
            BlockPos pos = found.get().f_226669_();
            if (pos.m_123341_() != prediction.x || pos.m_123343_() != prediction.z
                    || pos.m_123342_() < prediction.yLo || pos.m_123342_() > prediction.yHi) {
                if (MISPREDICTED.sum() < 20) LOGGER.error(
                    "Bons and Furious: formations_structure_biome_first mispredicted a {} stub: {} {} {} outside column {} {} heights {}..{}",
                    kind, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                    prediction.x, prediction.z, prediction.yLo, prediction.yHi);
                MISPREDICTED.increment();
            }
            // The biome test applies only to SKIP, the case where the search would not have run.
            if (prediction.decision != SKIP) return;
            // Reads the biome straight from the source rather than the column cache, so the check
            // does not depend on the cache.
            if (context.f_226630_().test(context.f_226622_().m_62218_()
                    .m_203407_(QuartPos.m_175400_(pos.m_123341_()), QuartPos.m_175400_(pos.m_123342_()),
                        QuartPos.m_175400_(pos.m_123343_()), context.f_226624_().m_224579_()))) {
                if (WRONG.sum() < 20) LOGGER.error(
                    "Bons and Furious: formations_structure_biome_first would have skipped a {} at {} {} {} whose biome the structure allows",
                    kind, pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
                WRONG.increment();
            }
        }
    }
}
