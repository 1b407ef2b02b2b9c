/*
 * Tests SourceRestamp.restamp, which walks a LevelStem registry. For each stem whose biome source
 * is an InterfaceBiomeSource still marked with the undefined dimension type, it sets the stem's
 * own dimension type holder on that source and counts it. Tagged records the holder it is given,
 * Stems is a list-backed registry that names each stem by its index, and overworld is a reference
 * holder with a real key. A null registry or the switch off gives zero.
 */
package bons.furious.patch.biolith_restamp_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.terraformersmc.biolith.impl.biome.InterfaceBiomeSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;

import org.junit.jupiter.api.Test;

class SourceRestampTest {
    /**
     * Reports a fixed type key and keeps the last holder set on it, so a null set afterwards
     * proves restamp left it alone.
     */
    static final class Tagged extends BiomeSource implements InterfaceBiomeSource {
        ResourceKey<DimensionType> type;
        Holder<DimensionType> set;

        Tagged(ResourceKey<DimensionType> type) {
            this.type = type;
        }

        @Override
        public ResourceKey<DimensionType> biolith$getDimensionType() {
            return type;
        }

        @Override
        public void biolith$setDimensionType(Holder<DimensionType> dimensionType) {
            set = dimensionType;
        }
    }

    static final class Stems implements Registry<LevelStem> {
        final List<LevelStem> stems = new ArrayList<>();

        /**
         * Each stem gets an anonymous generator over the given source, which is how restamp
         * reaches the source from the stem.
         */
        void add(Holder<DimensionType> type, BiomeSource source) {
            stems.add(new LevelStem(type, new ChunkGenerator(source) {
            }));
        }

        @Override
        public Iterator<LevelStem> iterator() {
            return stems.iterator();
        }

        @Override
        public ResourceLocation m_7981_(LevelStem stem) {
            // Names a stem by its list position, so every stem added here has a registry name.
            return new ResourceLocation("stem" + stems.indexOf(stem));
        }
    }

    /**
     * A reference holder carries a key; the lambda holder in the second test has none.
     */
    final Holder<DimensionType> overworld = new Holder.Reference<>(
            ResourceKey.m_135785_(Registries.f_256787_, new ResourceLocation("overworld")), new DimensionType(true));

    @Test
    void aSwappedInSourceWithTheUndefinedTypeIsTaggedWithItsStemsType() {
        Stems stems = new Stems();
        // Another key of the same location: keys are compared by location.
        Tagged swapped = new Tagged(ResourceKey.m_135785_(Registries.f_256787_,
                InterfaceBiomeSource.DIMENSION_TYPE_UNDEFINED.m_135782_()));
        stems.add(overworld, swapped);

        // Counted once, and given the very holder of its stem.
        assertEquals(1, SourceRestamp.restamp(stems));
        assertSame(overworld, swapped.set);
    }

    @Test
    void sourcesAlreadyTaggedUntaggedOrWithoutAStemKeyAreLeftAlone() {
        Stems stems = new Stems();
        // Already marked with a real type, so it is left alone.
        Tagged typed = new Tagged(ResourceKey.m_135785_(Registries.f_256787_, new ResourceLocation("overworld")));
        // A null type is not the undefined marker, so this source is skipped too.
        Tagged untyped = new Tagged(null);
        Tagged keyless = new Tagged(InterfaceBiomeSource.DIMENSION_TYPE_UNDEFINED);
        stems.add(overworld, typed);
        stems.add(overworld, untyped);
        // A plain BiomeSource does not implement InterfaceBiomeSource and is skipped.
        stems.add(overworld, new BiomeSource() {
        });
        // The undefined source sits on a lambda holder with no key, so it stays untagged.
        stems.add(() -> new DimensionType(true), keyless);

        assertEquals(0, SourceRestamp.restamp(stems));
        assertNull(typed.set);
        assertNull(untyped.set);
        assertNull(keyless.set);
    }

    @Test
    void offOrWithoutARegistryNothingIsTagged() {
        Stems stems = new Stems();
        Tagged swapped = new Tagged(InterfaceBiomeSource.DIMENSION_TYPE_UNDEFINED);
        stems.add(overworld, swapped);
        // A null registry gives zero rather than failing.
        assertEquals(0, SourceRestamp.restamp(null));
        SourceRestamp.enabled = false;
        try {
            assertEquals(0, SourceRestamp.restamp(stems));
        } finally {
            SourceRestamp.enabled = true;
        }
        assertNull(swapped.set);
    }
}
