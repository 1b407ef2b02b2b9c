/*
 * Runs a crow goal's crop search that asks each chunk section's block palette first and drops the
 * cells of sections whose palette holds no state in the crow food tag. eligible() gates the
 * switch, and search() returns FALLBACK to decline, null when it finds nothing, or the matching
 * position. The palette is reached through two reflective getters set up once in the static block.
 * Any step that cannot be answered for certain falls back to reading the block, so cells are
 * dropped only on a positive "no crow food here". Verdicts caches answers within one search, and
 * shadow() compares results with the original search.
 */
package bons.furious.patch.alexsmobs_crow_c49;

import com.github.alexthe666.alexsmobs.misc.AMTagRegistry;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.Palette;
import net.minecraft.world.level.chunk.PalettedContainer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Shared logic for alexsmobs_crow_crop_scan_palette_check.
 *
 * Crows' crop searches skip block reads in chunk sections whose block palette
 * holds no state in the crow food tag.
 */
public final class CrowCropSearch {

    /**
     * Read on every eligible() call, so clearing it at runtime stops new searches from taking this
     * path.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.alexsmobsCrowCropScanPaletteCheck", "true"));

    /** Shadow mode compares search results with the original search's. */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.alexsmobsCrowCropScanPaletteCheck.shadow");

    /**
     * Each shadow() call counts one check; mismatches are counted separately and only the first 20
     * are logged.
     */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    public static final AtomicLong FAST = new AtomicLong();

    /** What search returns when it declines to answer for this mob or level. */
    public static final BlockPos FALLBACK = new BlockPos(0, Integer.MIN_VALUE, 0);

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** A section nothing has answered yet. */
    static final byte UNKNOWN = 0;
    /** No state in the section is crow food: skip the block reads. */
    static final byte SKIP = 1;
    /** Anything else: read the block. */
    static final byte INTERESTING = 2;

    private static final long NO_KEY = Long.MIN_VALUE;

    /**
     * Getters for PalettedContainer's data field and for that data object's palette field; both
     * stay null, and READY false, when either field cannot be found or opened.
     */
    private static final MethodHandle DATA;
    private static final MethodHandle PALETTE;
    /** Whether the palette handles could be set up. */
    static final boolean READY;

    private static final Class<?> CROW_GOAL;
    /**
     * Ring offset arrays per radius, built once by computeIfAbsent and shared by every search.
     */
    private static final ConcurrentHashMap<Integer, int[]> RINGS = new ConcurrentHashMap<>();
    private static volatile boolean announced;

    static {
        MethodHandle dataGetter = null;
        MethodHandle paletteGetter = null;
        boolean ready = false;
        try {
            Field dataField = PalettedContainer.class.getDeclaredField("f_188032_");
            Field paletteField = Class.forName("net.minecraft.world.level.chunk.PalettedContainer$Data",
                    false, PalettedContainer.class.getClassLoader()).getDeclaredField("f_188102_");
            dataField.setAccessible(true);
            paletteField.setAccessible(true);
            // Both getters are erased to (Object)Object so invokeExact can be called on plain Objects.
            dataGetter = MethodHandles.lookup().unreflectGetter(dataField)
                    .asType(MethodType.methodType(Object.class, Object.class));
            paletteGetter = MethodHandles.lookup().unreflectGetter(paletteField)
                    .asType(MethodType.methodType(Object.class, Object.class));
            ready = true;
        } catch (Throwable absent) {
            LOGGER.warn("Bons and Furious: alexsmobs_crow_crop_scan_palette_check is inactive because"
                    + " the chunk palette classes are not the supported 1.20.1 layout ({})", absent.toString());
        }
        DATA = dataGetter;
        PALETTE = paletteGetter;
        READY = ready;

        Class<?> crow = null;
        try {
            // Loaded without initializing, only to compare goal classes by identity.
            crow = Class.forName("com.github.alexthe666.alexsmobs.entity.ai.CrowAICircleCrops",
                    false, CrowCropSearch.class.getClassLoader());
        } catch (Throwable noAlexsMobs) {
            // CROW_GOAL stays null and eligible() refuses every goal.
        }
        CROW_GOAL = crow;
    }

    /**
     * Whether a mob class keeps the restriction and position queries of Mob and
     * Entity, so the search may call them in its own order.
     */
    private static final ClassValue<Boolean> MOB_OK = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            // Every class from the mob's own up to, but not including, Mob must not declare
            // m_21444_(BlockPos) or m_21536_(), the restriction calls search makes; the second
            // walk, up to Entity, refuses m_9236_ or m_20183_ getters with those return types,
            // which search uses for the level and origin. ClassValue keeps the answer per class.
            for (Class<?> scan = type; scan != null && scan != Mob.class; scan = scan.getSuperclass()) {
                if (declares(scan, "m_21444_", BlockPos.class) || declares(scan, "m_21536_")) return false;
            }
            for (Class<?> scan = type; scan != null && scan != Entity.class; scan = scan.getSuperclass()) {
                if (declaresReturning(scan, "m_9236_", Level.class)
                        || declaresReturning(scan, "m_20183_", BlockPos.class)) return false;
            }
            return true;
        }
    };

    /**
     * Whether a level class keeps Level's block, chunk and height queries, so
     * the palette answers the same questions the block reads would.
     */
    private static final ClassValue<Boolean> LEVEL_OK = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            // A class that is not a Level is refused outright; below Level, declaring any of the
            // block, chunk or height methods the search relies on also refuses, since the palette
            // could then disagree with the overridden read.
            if (!Level.class.isAssignableFrom(type)) return false;
            for (Class<?> scan = type; scan != null && scan != Level.class; scan = scan.getSuperclass()) {
                if (declares(scan, "m_8055_", BlockPos.class)
                        || declares(scan, "m_6325_", int.class, int.class)
                        || declares(scan, "m_46819_", int.class, int.class, ChunkStatus.class)
                        || declares(scan, "m_6522_", int.class, int.class, ChunkStatus.class, boolean.class)
                        || declares(scan, "m_151570_", BlockPos.class)
                        || declares(scan, "m_151562_", int.class)) return false;
            }
            return true;
        }
    };

    private CrowCropSearch() {}

    /**
     * Whether the class itself declares the method other than as a bridge; errors
     * other than a missing method count as declared.
     */
    static boolean declares(Class<?> type, String name, Class<?>... parameters) {
        try {
            // A non-bridge match answers at once; when the exact signature is only a bridge, any
            // non-bridge method with the same name and parameter count still counts as declared.
            if (!type.getDeclaredMethod(name, parameters).isBridge()) return true;
            for (Method method : type.getDeclaredMethods()) {
                if (!method.isBridge() && method.getName().equals(name)
                        && method.getParameterCount() == parameters.length) return true;
            }
            return false;
        } catch (NoSuchMethodException ended) {
            return false;
        } catch (Throwable unknown) {
            // Any other reflection failure counts as declared, so doubt refuses the class.
            return true;
        }
    }

    /** Whether the class itself declares a non-bridge, non-static getter of that name and return type. */
    static boolean declaresReturning(Class<?> type, String name, Class<?> returned) {
        try {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == 0
                        && method.getReturnType() == returned && !method.isBridge()
                        && !Modifier.isStatic(method.getModifiers())) return true;
            }
            return false;
        } catch (Throwable unknown) {
            return true;
        }
    }

    public static boolean eligible(Object goal, PathfinderMob mob) {
        // Exact class match, so subclasses of the crow goal are refused too.
        return enabled && READY && CROW_GOAL != null && goal.getClass() == CROW_GOAL
                && mob != null && MOB_OK.get(mob.getClass());
    }

    /**
     * The planar offsets of a search of the given radius, ring by ring outward,
     * packed as x << 16 | z and cached per radius.
     */
    static int[] ring(int radius) {
        // Example, radius 2: (0,0), then ring 1 as (0,1) (0,-1) (1,0) (1,1) (1,-1) (-1,0) (-1,1)
        // (-1,-1). Ring y adds 8y cells, so radius r totals (2r - 1)² and fills the array exactly;
        // radius 0 or below yields an empty array.
        return RINGS.computeIfAbsent(radius, r -> {
            int[] packed = new int[Math.max(1, (2 * r - 1) * (2 * r - 1))];
            int count = 0;
            for (int y = 0; y < r; y++) {
                // x runs 0, 1, -1, 2, -2 and stops once it passes y, covering -y to y from the
                // centre outward.
                for (int x = 0; x <= y; x = x > 0 ? -x : 1 - x) {
                    // Inside the ring only its two z edges are new cells.
                    for (int z = x < y && x > -y ? y : 0; z <= y; z = z > 0 ? -z : 1 - z) {
                        // search caps radius at 128, so x and z fit well inside their 16 bits.
                        packed[count++] = x << 16 | (z & 0xFFFF);
                    }
                }
            }
            // Only radius 0 or below leaves the array partly filled.
            if (count != packed.length) return Arrays.copyOf(packed, count);
            return packed;
        });
    }

    /**
     * The y deltas to scan, from minDelta alternating outward while not above
     * maxDelta, or null for more than 4096 of them.
     */
    static int[] layers(int maxDelta, int minDelta) {
        int n = 0;
        int[] layers = new int[8];
        // Example: minDelta 0 and maxDelta 2 give 0, 1, -1, 2, -2 and stop at 3. Negative deltas
        // never fail the bound, so the loop ends when a positive delta passes maxDelta or at the
        // 4096 cap; minDelta above maxDelta gives an empty array.
        for (int delta = minDelta; delta <= maxDelta; delta = delta > 0 ? -delta : 1 - delta) {
            if (n == 4096) return null;
            if (n == layers.length) layers = Arrays.copyOf(layers, n * 2);
            layers[n++] = delta;
        }
        return Arrays.copyOf(layers, n);
    }

    public static BlockPos search(Goal goal, PathfinderMob mob, int radius, int maxDelta, int minDelta) {
        Level level = mob.m_9236_();
        // Declines with FALLBACK, unlike null which means nothing found, when the level or its
        // class is outside what the palette path handles or radius exceeds 128.
        if (level == null || level.m_5776_() || level.m_46659_() || radius > 128
                || !LEVEL_OK.get(level.getClass())) {
            return FALLBACK;
        }
        int[] layers = layers(maxDelta, minDelta);
        // More than 4096 layers also declines.
        if (layers == null) return FALLBACK;
        int[] ring = ring(radius);
        BlockPos origin = mob.m_20183_();
        int ox = origin.m_123341_();
        int oy = origin.m_123342_();
        int oz = origin.m_123343_();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Nothing to scan: answered as found nothing, without reading any block.
        if (radius <= 0 || layers.length == 0) return null;
        TagKey<Block> crops = AMTagRegistry.CROW_FOODBLOCKS;
        Predicate<BlockState> tagged = state -> state.m_204336_(crops);
        // Positions outside the build height read as void air.
        boolean voidAirTagged = Blocks.f_50626_.m_49966_().m_204336_(crops);
        // Ring offsets reach ±(radius - 1), so the cache covers that span around the mob.
        Verdicts verdicts = verdicts(level, ox, oy, oz, radius - 1, layers, tagged);
        // Read once here and again after each chunk fetch, so an unrestricted mob skips the
        // per-cell restriction test.
        boolean restricted = mob.m_21536_();
        boolean crossLevel = false;
        long last = NO_KEY;
        for (int delta : layers) {
            // Example: a mob standing at y 64 with delta 0 scans y 63, the layer under it.
            int y = oy + delta - 1;
            if (level.m_151562_(y)) {
                // When void air is not crow food and the mob is still in this level, the whole
                // out-of-height layer is skipped; otherwise each cell is checked as usual.
                if (!voidAirTagged && !crossLevel) continue;
                for (int cell : ring) {
                    // Cells pack x in the high 16 bits and a signed z in the low 16.
                    cursor.m_122178_(ox + (cell >> 16), y, oz + (short) cell);
                    if (mob.m_21444_(cursor) && goal.bons$alexsmobs_crow_c49Valid(
                            crossLevel ? mob.m_9236_() : level, cursor)) return cursor;
                }
                continue;
            }
            // The level's section index for y places the cache slot; the chunk's own index is used
            // to read the section.
            int genAt = level.m_151564_(y);
            int verdict = INTERESTING;
            // No real column packs to Long.MIN_VALUE, since chunk z from z >> 4 never reaches
            // Integer.MIN_VALUE, so the first cell always fetches its chunk.
            long lastColumn = Long.MIN_VALUE;
            for (int cell : ring) {
                int x = ox + (cell >> 16);
                int z = oz + (short) cell;
                if (crossLevel) {
                    // The mob changed level mid-search: read every cell as the original did.
                    cursor.m_122178_(x, y, z);
                    if (mob.m_21444_(cursor) && goal.bons$alexsmobs_crow_c49Valid(
                            mob.m_9236_(), cursor)) return cursor;
                    continue;
                }
                // The restriction test comes before the chunk fetch, so cells outside it never
                // fetch their chunk.
                if (restricted && !mob.m_21444_(cursor.m_122178_(x, y, z))) continue;
                int chunkX = x >> 4;
                int chunkZ = z >> 4;
                // Chunk x goes in the low 32 bits and chunk z in the high 32, so consecutive cells
                // in one column reuse the verdict without another fetch.
                long column = chunkX & 0xFFFFFFFFL | (chunkZ & 0xFFFFFFFFL) << 32;
                if (column != lastColumn) {
                    ChunkAccess chunk = level.m_6325_(chunkX, chunkZ);
                    lastColumn = column;
                    // saw() bumps the cache generation when this column's chunk instance changed,
                    // so answers cached from a replaced chunk are checked again.
                    verdicts.saw(chunkX, chunkZ, chunk);
                    verdict = verdicts.verdict(chunk,
                            verdicts.column(chunkX, chunkZ) + (genAt - verdicts.secMin),
                            chunk == null ? genAt : chunk.m_151564_(y));
                    // Re-read after each fetch so a restriction or level change applies from the
                    // next cell on; a level change sends the remaining cells down the cross-level
                    // path.
                    restricted = mob.m_21536_();
                    crossLevel = mob.m_9236_() != level;
                }
                // A SKIP verdict drops the cell without calling the goal's check, which is the
                // read this search saves.
                if (verdict != SKIP && goal.bons$alexsmobs_crow_c49Valid(level,
                        cursor.m_122178_(x, y, z))) return cursor;
            }
        }
        return null;
    }

    /**
     * The verdict cache for the chunk columns and sections one search can reach.
     */
    static Verdicts verdicts(Level level, int ox, int oy, int oz, int radius, int[] layers, Predicate<BlockState> tagged) {
        // Only layers inside the build height have sections to cache; with none, the cache shrinks
        // to one section at index 0 that search never looks up.
        int secMin = Integer.MAX_VALUE;
        int secMax = Integer.MIN_VALUE;
        for (int delta : layers) {
            int y = oy + delta - 1;
            if (level.m_151562_(y)) continue;
            int sectionY = level.m_151564_(y);
            secMin = Math.min(secMin, sectionY);
            secMax = Math.max(secMax, sectionY);
        }
        if (secMin > secMax) secMax = secMin = 0;
        return new Verdicts(
                SectionPos.m_123171_(ox - radius), SectionPos.m_123171_(ox + radius),
                SectionPos.m_123171_(oz - radius), SectionPos.m_123171_(oz + radius),
                secMin, secMax, tagged, Blocks.f_50016_.m_49966_());
    }

    public interface Goal {
        boolean bons$alexsmobs_crow_c49Valid(LevelReader level, BlockPos pos);
    }

    /**
     * One entry per (column, section) pair of the searched area, keyed by the
     * chunk and the palette it was answered from.
     */
    static final class Verdicts {

        final int cxMin;
        final int czMin;
        final int nz;
        final int secMin;
        final int nsec;
        final Object[] palettes;
        final Object[] chunks;
        final int[] sizes;
        final int[] gens;
        final byte[] verdicts;
        final byte[] answers;
        final Object[] seen;
        final Predicate<BlockState> interesting;
        final byte air;
        /**
         * Starts at 1 so the zero-filled gens array never matches before an answer is stored.
         */
        int generation = 1;

        Verdicts(int cxMin, int cxMax, int czMin, int czMax, int secMin, int secMax,
                Predicate<BlockState> interesting, BlockState air) {
            this.cxMin = cxMin;
            this.czMin = czMin;
            this.nz = czMax - czMin + 1;
            this.secMin = secMin;
            this.nsec = secMax - secMin + 1;
            int columns = (cxMax - cxMin + 1) * nz;
            int size = columns * nsec;
            this.palettes = new Object[size];
            this.chunks = new Object[size];
            this.sizes = new int[size];
            this.gens = new int[size];
            this.verdicts = new byte[size];
            this.answers = new byte[size];
            this.seen = new Object[columns];
            this.interesting = interesting;
            // Computed once from the air state passed in; check() returns it for sections it
            // answers as air.
            this.air = interesting.test(air) ? INTERESTING : SKIP;
        }

        int column(int cx, int cz) {
            // Columns are laid out x-major with nsec section slots each. Example: cxMin 5, czMin
            // -3, nz 2, nsec 3; column (6, -2) starts at (1 * 2 + 1) * 3 = 9, its sections at 9 to
            // 11.
            return ((cx - cxMin) * nz + (cz - czMin)) * nsec;
        }

        /**
         * A new generation when the column's chunk changed instance, or for any
         * column outside the cached area.
         */
        void saw(int cx, int cz, Object chunk) {
            // The generation is shared by all slots, so one changed chunk invalidates every cached
            // answer, and a column outside the area bumps it on each call.
            int index = (cx - cxMin) * nz + (cz - czMin);
            if (index < 0 || index >= seen.length) {
                generation++;
                return;
            }
            if (seen[index] != chunk) {
                seen[index] = chunk;
                generation++;
            }
        }

        byte verdict(ChunkAccess chunk, int index, int section) {
            // Slots outside the arrays are answered fresh each time and never stored.
            boolean cached = index >= 0 && index < verdicts.length;
            // An answer is reused only from the current generation and the same chunk instance.
            if (cached && gens[index] == generation && chunks[index] == chunk) return answers[index];
            byte answer = check(chunk, index, section, cached);
            if (cached) {
                gens[index] = generation;
                chunks[index] = chunk;
                answers[index] = answer;
            }
            return answer;
        }

        private byte check(ChunkAccess chunk, int index, int section, boolean cached) {
            // Only plain LevelChunks with plain containers are answered from the palette.
            if (chunk == null || chunk.getClass() != LevelChunk.class) return INTERESTING;
            LevelChunkSection[] sections = chunk.m_7103_();
            // An index past the section array and a section reported by m_188008_ both get the air
            // verdict; a null section entry is read block by block.
            if (section < 0 || section >= sections.length) return air;
            LevelChunkSection sec = sections[section];
            if (sec == null) return INTERESTING;
            if (sec.m_188008_()) return air;
            PalettedContainer<BlockState> container = sec.m_63019_();
            // Only the exact container class is read reflectively; subclasses fall back to block
            // reads.
            if (container.getClass() != PalettedContainer.class) return INTERESTING;
            Object palette;
            try {
                // A failed read, or a null data object leaving no palette, makes the section
                // interesting rather than skipped.
                Object data = DATA.invokeExact((Object) container);
                palette = data == null ? null : PALETTE.invokeExact(data);
            } catch (Throwable forbidden) {
                return INTERESTING;
            }
            if (!(palette instanceof Palette<?>)) return INTERESTING;
            @SuppressWarnings("unchecked")
            Palette<BlockState> actual = (Palette<BlockState>) palette;
            int size = actual.m_62680_();
            // The palette verdict outlives generation changes: it is reused while the same palette
            // instance reports the same size, so a change in entry count forces a new test.
            if (cached && palettes[index] == palette && sizes[index] == size && verdicts[index] != UNKNOWN) {
                return verdicts[index];
            }
            byte verdict;
            try {
                // INTERESTING when m_6419_ finds any palette state passing the crow food test; an
                // exception here also means read the blocks.
                verdict = actual.m_6419_(interesting) ? INTERESTING : SKIP;
            } catch (RuntimeException forbidden) {
                return INTERESTING;
            }
            if (cached) {
                palettes[index] = palette;
                sizes[index] = size;
                verdicts[index] = verdict;
            }
            return verdict;
        }
    }

    /** Logs once that the patch applies. */
    public static void announce() {
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: alexsmobs_crow_crop_scan_palette_check applies"
                    + " (crows' crop searches skip block reads in chunk sections that hold no crow food){}",
                    SHADOW ? " - shadow verification on" : "");
        }
    }

    public static void shadow(BlockPos fast, boolean foundBlock, BlockPos found) {
        SHADOW_CHECKS.incrementAndGet();
        // Matches when both found nothing, or when both found an equal position of the same
        // BlockPos class; a found flag with a null position is a mismatch.
        boolean match = fast == null
                ? !foundBlock
                : foundBlock && found != null && fast.equals(found)
                        && fast.getClass() == found.getClass();
        if (!match) {
            long mismatches = SHADOW_MISMATCHES.incrementAndGet();
            // Logging stops after 20 mismatches while the counter keeps growing.
            if (mismatches <= 20) {
                LOGGER.warn("Bons and Furious: alexsmobs_crow_crop_scan_palette_check shadow mismatch #{}:"
                        + " the switch found {} where the original found {}",
                        mismatches, fast, foundBlock ? found : "nothing");
            }
        }
    }

}
