package bons.furious.patch.alexscaves_dimension_gate;

import com.mojang.logging.LogUtils;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;

import org.slf4j.Logger;

/**
 * Shared logic for alexscaves_rare_biome_dimension_first.
 *
 * decide() is the pure part of the gate: it decides that a lookup may be
 * skipped when every condition Alex's Caves attaches to a rare cave biome
 * names its dimensions and none of them names the dimension being sampled.
 */
public final class DimensionGate {

    /**
     * Verify mode runs every lookup as shipped and records what the gate would
     * have done. ACTIVE is off in verify mode.
     */
    public static final boolean VERIFY = Boolean.getBoolean("bons_and_furious.acDimensionGate.verify");
    /**
     * Only the literal "false", in any case, turns the gate off. An unset or other value leaves it
     * on unless verify mode is set.
     */
    public static final boolean ACTIVE =
            !VERIFY && !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.acDimensionGate", "true"));

    /**
     * The tallies behind the at-exit line, collected in verify mode or when the
     * metrics property is set.
     */
    public static final boolean METRICS =
            VERIFY || Boolean.getBoolean("bons_and_furious.acDimensionGate.metrics");

    /** Whether any of the patch's mixins does anything at all. */
    public static final boolean ON = ACTIVE || METRICS;

    /**
     * Compared with the value cached next to a decision; a decision made under
     * another value is made again.
     */
    public static volatile int generation;

    /** Lookups that returned a fixed biome without sampling. */
    public static final LongAdder SKIPPED = new LongAdder();

    /** Lookups that ran the original code. */
    public static final LongAdder KEPT = new LongAdder();

    /** Verification only: skippable lookups in which Alex's Caves set a biome. */
    public static final LongAdder WRONG = new LongAdder();

    static {
        if (METRICS) {
            // Registered only when metrics are on. The summary is printed once at JVM exit from
            // whatever the adders hold then.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println(
                    "Bons and Furious alexscaves_rare_biome_dimension_first: lookups "
                            + (VERIFY ? "the gate would skip " : "skipped ") + SKIPPED.sum()
                            + ", lookups run as shipped " + KEPT.sum()
                            + (VERIFY ? ", skippable lookups in which Alex's Caves set a biome "
                                    + WRONG.sum() : "")),
                    "Bons and Furious Alex's Caves dimension gate summary"));
        }
    }

    private static final Logger LOGGER = LogUtils.getLogger();

    private DimensionGate() {}

    /** The cached answer for one mixin. */
    public record Decision(ResourceKey<Level> dimension, int generation, boolean skip) {}

    /**
     * Whether a lookup in this dimension may skip Alex's Caves' biome conditions.
     *
     * @param cached     the decision made for this mixin's condition list
     * @param dimension  the dimension the biome source is sampling, or null
     * @param conditions the condition records currently in effect
     * @param pathsOf    reads one condition record's dimension paths, null meaning
     *                   the condition never mentions a dimension
     * @return the cached decision when it still matches, otherwise a fresh one
     */
    public static Decision decide(Decision cached, ResourceKey<Level> dimension,
            Collection<?> conditions, ConditionLists pathsOf) {
        // Read once so the cache test and the new Decision use the same value. A bump made while
        // deciding leaves the result stale, so it is decided again on the next call.
        int generation = DimensionGate.generation;
        // Dimensions are compared by reference, so another key instance for the same dimension
        // only costs a fresh decision.
        if (cached != null && cached.dimension == dimension && cached.generation == generation) {
            return cached;
        }

        boolean skip = false;
        // A null dimension never skips.
        if (dimension != null) {
            try {
                String path = dimension.m_135782_().toString();
                // With an empty condition list the lookup is skipped.
                skip = true;
                for (Object condition : conditions) {
                    List<String> paths = pathsOf.dimensions(condition);
                    // A condition with no dimension list could apply anywhere, so one such
                    // condition keeps the lookup.
                    if (paths == null || paths.contains(path)) {
                        skip = false;
                        break;
                    }
                }
            } catch (Throwable ignored) {
                skip = false; // unknown shape: run the original code
            }
        }

        // dimension is non-null here because skip is only set inside the null check.
        if (skip && !announced) {
            announced = true;
            LOGGER.info("Bons and Furious: alexscaves_rare_biome_dimension_first applies (Alex's"
                            + " Caves' rare cave biomes are not tested in {}, where none of its biome"
                            + " conditions lets them appear){}",
                    dimension.m_135782_(), VERIFY ? " - verify mode, nothing skipped" : "");
        }
        // Carries the generation read at entry, not the current one.
        return new Decision(dimension, generation, skip);
    }

    private static volatile boolean announced;

    /** MultiNoiseBiomeSource.lastSampledDimension, or null when it cannot be read. */
    public static ResourceKey<Level> lastDimension(Object biomeSource) {
        MethodHandle get = LastDimension.GET;
        if (get == null) return null;
        try {
            // The call site's (Object)Object type must match the asType below exactly. A mismatch
            // throws and ends as null.
            return get.invokeExact(biomeSource) instanceof ResourceKey<?> key
                    ? (ResourceKey<Level>) key : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    // Resolved on first use; GET stays null when the field is missing or has another shape.
    private static final class LastDimension {
        static final MethodHandle GET;
        static {
            MethodHandle handle = null;
            try {
                Field field = MultiNoiseBiomeSource.class.getDeclaredField("lastSampledDimension");
                // Only an instance field of exactly ResourceKey is read. Anything else leaves GET
                // null, and every lookup then gets null.
                if (field.getType() == ResourceKey.class
                        && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    handle = MethodHandles.lookup().unreflectGetter(field)
                            .asType(MethodType.methodType(Object.class, Object.class));
                }
            } catch (Throwable ignored) {
                handle = null;
            }
            GET = handle;
        }
    }

    /** Reads the dimension paths a condition record mentions. */
    @FunctionalInterface
    public interface ConditionLists {
        List<String> dimensions(Object condition);
    }

    /** Tallies one lookup as skipped or kept when metrics are on. */
    public static void count(boolean skip) {
        if (METRICS) (skip ? SKIPPED : KEPT).increment();
    }

    /** Verification failure: a skippable lookup in which Alex's Caves set a biome after all. */
    public static void wrong(ResourceKey<Level> dimension, int x, int y, int z) {
        // Counted even when metrics are off.
        WRONG.increment();
        LOGGER.error("Bons and Furious: alexscaves_rare_biome_dimension_first would have skipped a"
                        + " lookup at quart {} {} {} in {}, but Alex's Caves set a biome there",
                x, y, z, dimension == null ? "null" : dimension.m_135782_());
    }

}
