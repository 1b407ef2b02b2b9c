package bons.furious.patch.biolith_restamp_c49;

import com.terraformersmc.biolith.impl.biome.InterfaceBiomeSource;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.dimension.LevelStem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code biolith_swapped_source_restamp} - tags a biome source that was swapped into a {@link LevelStem}
 * after the stem was built, and so still carries Biolith's undefined dimension type, with the stem's
 * dimension type, so Biolith places its biomes there.
 */
public final class SourceRestamp {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.biolithSwappedSourceRestamp", "true"));

    private static volatile boolean announced;

    private SourceRestamp() {}

    /** Re-tag every Biolith biome source in {@code stems} whose dimension type is undefined; returns how many were tagged. */
    public static int restamp(Registry<LevelStem> stems) {
        // Disabled or null registry tags nothing and returns 0.
        if (!enabled || stems == null) return 0;

        int restamped = 0;
        for (LevelStem dimension : stems) {
            BiomeSource source = dimension.f_63976_().m_62218_();
            if (!(source instanceof InterfaceBiomeSource tagged)) continue;

            ResourceKey<?> dimensionType = tagged.biolith$getDimensionType();
            // Keys are compared by m_135782_() rather than by object identity; a source with no
            // dimension type is left alone.
            if (dimensionType == null || !dimensionType.m_135782_().equals(InterfaceBiomeSource.DIMENSION_TYPE_UNDEFINED.m_135782_())) continue;
            // A stem type without a key has nothing to tag with; this also keeps the get() calls
            // in the log lines below from throwing.
            if (dimension.f_63975_().m_203543_().isEmpty()) continue;

            tagged.biolith$setDimensionType(dimension.f_63975_());
            restamped++;
            // Only the first tagged source is logged at info; later ones go to debug.
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: biolith_swapped_source_restamp applies: the biome source of {} ({}) was swapped in after its LevelStem was built; tagged it as {} so Biolith places its biomes there",
                        stems.m_7981_(dimension), source.getClass().getName(), dimension.f_63975_().m_203543_().get().m_135782_());
            } else {
                LOGGER.debug("Bons and Furious: biolith_swapped_source_restamp: tagged the swapped-in biome source of {} ({}) as {}",
                        stems.m_7981_(dimension), source.getClass().getName(), dimension.f_63975_().m_203543_().get().m_135782_());
            }
        }
        return restamped;
    }
}
