package bons.furious.patch.ribbits_search;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;
import com.yungnickyoung.minecraft.ribbits.entity.RibbitEntity;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

import org.slf4j.Logger;

/**
 * Section-aware replacement for the block searches of gardener and fisherman ribbits, built on the vanilla_search section verdicts.
 */
public final class RibbitsSearch {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** The kill switch. {@code -Dbons_and_furious.ribbitsGoalSearchSections=false} puts the stock scans back. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.ribbitsGoalSearchSections", "true"));

    /**
     * Runs the stock search as well and compares the two answers; the stock answer is the one returned. For diagnosis only. Read once.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.ribbitsGoalSearchSections.shadow");

    /** Shadow comparisons made, and those that disagreed. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static final long NO_KEY = Long.MIN_VALUE;
    private static volatile boolean announced;

    private RibbitsSearch() {}

    private static final MethodHandle DIAMOND;
    private static final MethodHandle DX, DY, DZ;
    private static final MethodHandle VERDICTS_NEW;
    private static final MethodHandle COLUMN, VERDICT;
    private static final MethodHandle SEC_MIN;
    private static final byte SKIP;
    static final boolean READY;

    static {
        MethodHandle diamond = null, dx = null, dy = null, dz = null, vNew = null, colM = null, verdM = null, secMinG = null;
        byte skip = 0;
        boolean ready = false;
        try {
            ClassLoader cl = RibbitsSearch.class.getClassLoader();
            // Initialised here so that SKIP and READY hold their set-up values before being read.
            Class<?> nonPoiSearch = Class.forName("bons.furious.patch.vanilla_search.NonPoiSearch", true, cl);
            Class<?> verdictsClass = Class.forName("bons.furious.patch.vanilla_search.NonPoiSearch$Verdicts", true, cl);
            MethodHandles.Lookup lk = MethodHandles.privateLookupIn(nonPoiSearch, MethodHandles.lookup());
            diamond = lk.findStatic(nonPoiSearch, "diamond", MethodType.methodType(int[].class, int.class, int.class, int.class));
            dx = lk.findStatic(nonPoiSearch, "dx", MethodType.methodType(int.class, int.class));
            dy = lk.findStatic(nonPoiSearch, "dy", MethodType.methodType(int.class, int.class));
            dz = lk.findStatic(nonPoiSearch, "dz", MethodType.methodType(int.class, int.class));
            Field skipF = nonPoiSearch.getDeclaredField("SKIP");
            skipF.setAccessible(true);
            skip = skipF.getByte(null);
            Field readyF = nonPoiSearch.getDeclaredField("READY");
            readyF.setAccessible(true);
            MethodHandles.Lookup vk = MethodHandles.privateLookupIn(verdictsClass, MethodHandles.lookup());
            // Adapted to Object so the call sites can use invokeExact without naming the Verdicts
            // class.
            vNew = vk.findConstructor(verdictsClass, MethodType.methodType(void.class, int.class, int.class, int.class, int.class, int.class, int.class,
                Predicate.class, BlockState.class)).asType(MethodType.methodType(Object.class, int.class, int.class, int.class, int.class,
                    int.class, int.class, Predicate.class, BlockState.class));
            colM = vk.findVirtual(verdictsClass, "column", MethodType.methodType(int.class, int.class, int.class))
                .asType(MethodType.methodType(int.class, Object.class, int.class, int.class));
            verdM = vk.findVirtual(verdictsClass, "verdict", MethodType.methodType(byte.class, ChunkAccess.class, int.class, int.class))
                .asType(MethodType.methodType(byte.class, Object.class, ChunkAccess.class, int.class, int.class));
            secMinG = vk.findGetter(verdictsClass, "secMin", int.class).asType(MethodType.methodType(int.class, Object.class));
            // READY is read last, so it is true only when every handle above resolved. Otherwise
            // find always calls the stock search.
            ready = readyF.getBoolean(null);
            if (!ready) {
                LOGGER.warn("Bons and Furious: ribbits_goal_search_sections is inactive because the vanilla_search palette machinery is inactive");
            }
        } catch (Throwable t) {
            LOGGER.warn("Bons and Furious: ribbits_goal_search_sections is inactive: the vanilla_search machinery it uses was not found ({})", t.toString());
        }
        // Assigned after the try so each final field is set exactly once, whether or not the
        // lookups succeeded.
        DIAMOND = diamond;
        DX = dx;
        DY = dy;
        DZ = dz;
        VERDICTS_NEW = vNew;
        COLUMN = colM;
        VERDICT = verdM;
        SEC_MIN = secMinG;
        SKIP = skip;
        READY = ready;
    }

    public static Optional<BlockPos> crops(RibbitEntity frog, BlockPos center, int radius, int height, Predicate<BlockPos> operation, Operation<Optional<BlockPos>> vanilla) {
        return find(frog, center, radius, height, operation, CROP, true, vanilla);
    }

    public static Optional<BlockPos> fish(RibbitEntity frog, BlockPos center, int radius, int height, Predicate<BlockPos> operation, Operation<Optional<BlockPos>> vanilla) {
        return find(frog, center, radius, height, operation, WATER, false, vanilla);
    }

    /** States whose block is a {@link CropBlock}. */
    static final Predicate<BlockState> CROP = s -> s.m_60734_() instanceof CropBlock;
    static final Predicate<BlockState> WATER = s -> s.m_60819_().m_205070_(FluidTags.f_13131_);

    /**
     * Serves the goal search from section verdicts. The stock call runs instead when the switch is off, the verdicts are not ready, the level is client-side,
     * the level class overrides a block or chunk reader, the window lies outside {@code 0..256}, or the search height leaves the level. Only the crop search
     * passes the frog on, so that a buff cooldown skips its cells.
     */
    private static Optional<BlockPos> find(RibbitEntity frog, BlockPos center, int radius, int height,
                                      Predicate<BlockPos> operation, Predicate<BlockState> predicate, boolean cropKey,
                                      Operation<Optional<BlockPos>> vanilla) {
        Level l = frog.m_9236_();
        if (!enabled || !READY || l == null || l.m_46659_() || radius < 0 || height < 0 || radius > 256 || height > 256
            || !LEVEL_OK.get(l.getClass()) || center.m_123342_() - height < l.m_141937_() || center.m_123342_() + height >= l.m_151558_()) {
            return vanilla.call(center, radius, height, operation);
        }
        BlockPos.MutableBlockPos hit;
        try {
            hit = search(l, center.m_123341_(), center.m_123342_(), center.m_123343_(), radius, height, operation, predicate, cropKey ? frog : null);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: ribbits_goal_search_sections applies (gardener and fisherman ribbits skip block reads where their search cannot match){}",
                SHADOW ? " - shadow verification on" : "");
        }
        if (SHADOW) {
            Optional<BlockPos> real = vanilla.call(center, radius, height, operation);
            SHADOW_CHECKS.incrementAndGet();
            // Counts a mismatch when only one side found something, or when positions or position
            // classes differ.
            if (hit == null ? !real.isEmpty() : !real.isPresent() || !hit.equals(real.get())
                || hit.getClass() != real.get().getClass()) {
                long n = SHADOW_MISMATCHES.incrementAndGet();
                // Only the first 20 mismatches are logged; the counter keeps counting.
                if (n <= 20) {
                    LOGGER.warn("Bons and Furious: ribbits_goal_search_sections shadow mismatch #{}: the switch found {} where the original found {}",
                        n, hit, real.orElse(null));
                }
            }
            // Shadow mode returns the stock answer, so behaviour does not change, but operation
            // runs for both searches.
            return real;
        }
        // The position returned is the search's own mutable scratch object.
        return hit == null ? Optional.empty() : Optional.of(hit);
    }

    /**
     * Computed once per level class; later lookups cost no reflection.
     */
    private static final ClassValue<Boolean> LEVEL_OK = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            // A level class that overrides any of these readers is left to the stock search.
            for (Class<?> c = type; c != null && c != Level.class; c = c.getSuperclass()) {
                String reader = declares(c, "m_8055_", BlockPos.class) ? "getBlockState(BlockPos) [m_8055_]"
                    : declares(c, "m_6425_", BlockPos.class) ? "getFluidState(BlockPos) [m_6425_]"
                        : declares(c, "m_6325_", int.class, int.class) ? "getChunk(int, int) [m_6325_]"
                        : declares(c, "m_46745_", BlockPos.class) ? "getChunkAt(BlockPos) [m_46745_]" : null;
                if (reader != null) {
                    // At most 8 of these lines are logged across all level classes.
                    if (STAND_DOWN_LINES.incrementAndGet() <= 8) {
                        LOGGER.info("Bons and Furious: ribbits_goal_search_sections steps aside for level class {}: {} overrides {}",
                            type.getName(), c.getName(), reader);
                    }
                    return false;
                }
            }
            return true;
        }
    };
    private static final AtomicInteger STAND_DOWN_LINES = new AtomicInteger();

    /**
     * Whether {@code type} itself declares the method in question, bridges excluded. Any other reflection failure counts as declared.
     */
    static boolean declares(Class<?> type, String name, Class<?>... params) {
        try {
            Method m = type.getDeclaredMethod(name, params);
            // When the exact signature is only a bridge, a real override may exist under other
            // parameter types.
            if (!m.isBridge()) {
                return true;
            }
            // The exact signature is a bridge: look for a non-bridge method of the same name and arity.
            for (Method dm: type.getDeclaredMethods()) {
                if (!dm.isBridge() && dm.getName().equals(name) && dm.getParameterCount() == params.length) {
                    return true;
                }
            }
            return false;
        } catch (NoSuchMethodException none) {
            return false;
        } catch (Throwable t) {
            // Any other reflection failure keeps the level on the stock search.
            return true;
        }
    }

    /**
     * Walks the search diamond, testing only the cells whose section verdict is not a skip. While the frog's buff cooldown is running, cells are not tested;
     * the cooldown is re-read on every new chunk.
     *
     * @return The first matching position, or {@code null}.
     */
    static BlockPos.MutableBlockPos search(Level level, int cx, int cy, int cz,
                                           int radius, int height,
                                           Predicate<BlockPos> operation, Predicate<BlockState> predicate,
                                           RibbitEntity frog) throws Throwable {
        // The cells are visited in the array's order, and the first cell that passes operation is
        // returned, so that order decides which position is found.
        int[] cube = (int[]) DIAMOND.invokeExact(radius, height, radius);
        // Section verdicts over the searched box, with air as the empty state.
        Object verdicts = VERDICTS_NEW.invokeExact(SectionPos.m_123171_(cx - radius), SectionPos.m_123171_(cx + radius), SectionPos.m_123171_(cz - radius),
            SectionPos.m_123171_(cz + radius), level.m_151564_(cy - height), level.m_151564_(cy + height),
            predicate, Blocks.f_50016_.m_49966_());
        int secMin = (int) SEC_MIN.invokeExact(verdicts);
        BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
        // Matches no chunk key, so the first cell loads its chunk.
        long k = NO_KEY;
        LevelChunk chunk = null;
        int column = 0, minSection = level.m_151560_();
        // Only the crop search passes a frog, so the fish search never cools.
        boolean cooling = frog != null && frog.getBuffCooldown() != 0;
        for (int off: cube) {
            int x = cx + (int) DX.invokeExact(off);
            int y = cy + (int) DY.invokeExact(off);
            int z = cz + (int) DZ.invokeExact(off);
            int ccx = x >> 4, ccz = z >> 4;
            // Chunk x goes in the low 32 bits and chunk z in the high 32. For example, ccx -1 and
            // ccz 2 give 0x00000002_FFFFFFFF.
            long key = (ccx & 0xffff_ffffL) | ((ccz & 0xffff_ffffL) << 32);
            if (key != k) {
                chunk = level.m_6325_(ccx, ccz);
                k = key;
                column = (int) COLUMN.invokeExact(verdicts, ccx, ccz);
                // Once the cooldown has read 0, cooling stays off for the rest of the search.
                if (cooling) {
                    cooling = frog.getBuffCooldown() != 0;
                }
            }
            // Cells in sections whose verdict is SKIP are never read. While cooling, no cell is
            // tested at all.
            if (!cooling && (byte) VERDICT.invokeExact(verdicts, (ChunkAccess) chunk, column + ((y >> 4) - minSection - secMin), (y >> 4) - minSection) != SKIP) {
                if (operation.test(scratch.m_122178_(x, y, z))) {
                    return scratch;
                }
                // operation runs the caller's code, so nothing read before the test is reused
                // after it.
                k = NO_KEY;   // Re-read the chunk, its column and the cooldown on the next cell.
            }
        }
        return null;
    }

}
