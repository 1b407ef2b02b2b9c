/*
 * Tests DimensionGate.decide, which works out whether a biome lookup can be skipped in a
 * dimension. It asks each condition, through a supplied function, which dimension paths it allows.
 * The conditions are plain marker objects whose paths come from PATHS. A Decision is reused when
 * it is passed back in, and it is rebuilt only after the static generation counter moves.
 */
package bons.furious.patch.alexscaves_dimension_gate;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;

import org.junit.jupiter.api.Test;

class DimensionGateTest {
    static final ResourceKey<Level> OVERWORLD =
            ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("dimension")), new ResourceLocation("overworld"));
    /**
     * ANYWHERE has no entry in PATHS, so PATHS::get returns null for it, which decide treats as a
     * condition without dimensions.
     */
    static final Object NETHER_ONLY = "nether only", OVERWORLD_TOO = "overworld too", ANYWHERE = "anywhere";
    static final Map<Object, List<String>> PATHS = Map.of(NETHER_ONLY, List.of("minecraft:the_nether"),
            OVERWORLD_TOO, List.of("minecraft:the_nether", "minecraft:overworld"));

    static DimensionGate.Decision decide(ResourceKey<Level> dimension, Object... conditions) {
        // Passing null as the earlier decision always forces a fresh one.
        return DimensionGate.decide(null, dimension, List.of(conditions), PATHS::get);
    }

    @Test
    void aLookupIsSkippedWhereNoConditionLetsARareBiomeAppear() {
        // NETHER_ONLY lists only the nether, so no condition lets the overworld lookup find
        // anything and the lookup is skipped.
        assertTrue(decide(OVERWORLD, NETHER_ONLY).skip());
    }

    @Test
    void aConditionForThisDimensionOrForAnyKeepsTheLookup() {
        assertFalse(decide(OVERWORLD, NETHER_ONLY, OVERWORLD_TOO).skip());
        assertFalse(decide(OVERWORLD, NETHER_ONLY, ANYWHERE).skip(), "a condition without dimensions");
        assertFalse(decide(null, NETHER_ONLY).skip(), "no dimension known");
        // A path function that throws keeps the lookup, so a condition that cannot be read never
        // causes a skip.
        assertFalse(DimensionGate.decide(null, OVERWORLD, List.of(NETHER_ONLY), c -> {
            throw new IllegalStateException("unknown shape");
        }).skip());
        // lastDimension returns null for a plain MultiNoiseBiomeSource.
        assertNull(DimensionGate.lastDimension(new MultiNoiseBiomeSource()), "no mod adds the sampled dimension here");
    }

    @Test
    void aDecisionIsKeptUntilTheConfigReloads() {
        DimensionGate.Decision first = decide(OVERWORLD, NETHER_ONLY);
        // While the generation is unchanged, decide returns the earlier object as it is, even
        // though OVERWORLD_TOO alone would not skip.
        assertSame(first, DimensionGate.decide(first, OVERWORLD, List.of(OVERWORLD_TOO), PATHS::get));
        // Bumping generation, as a config reload does, makes the earlier decision stale, so the
        // next call rebuilds it from OVERWORLD_TOO and keeps the lookup.
        DimensionGate.generation++;
        DimensionGate.Decision next = DimensionGate.decide(first, OVERWORLD, List.of(OVERWORLD_TOO), PATHS::get);
        assertNotSame(first, next);
        assertFalse(next.skip());
    }
}
