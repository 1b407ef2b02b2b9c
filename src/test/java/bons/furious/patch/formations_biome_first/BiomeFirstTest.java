/*
 * Tests BiomeFirst, which reads the biome at a structure piece's quart column before running the
 * wrapped height search and returns empty without searching when no allowed biome is there. Source
 * records each queried column and returns a second biome only at quart y 20. context() gives a
 * height accessor with the values -64 and 320. Unknown elements, generators that redefine height
 * methods, a missing generator and failing biome reads all keep the shipped search.
 */
package bons.furious.patch.formations_biome_first;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.supermartijn642.formations.structure.FormationsSinglePoolElement;
import com.supermartijn642.formations.structure.StructurePlacement;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;

import org.junit.jupiter.api.Test;

class BiomeFirstTest {
    /** Answers one biome everywhere, or a second one at quart y 20, and notes the quart columns asked. */
    static final class Source extends BiomeSource {
        /**
         * Two distinct holders, which the allowed predicates tell apart by identity.
         */
        final Holder<Biome> plain = Biome::new, peak = Biome::new;
        final List<String> columns = new ArrayList<>();

        @Override
        public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) {
            // Records the queried column in quart coordinates as "x,z".
            columns.add(x + "," + z);
            return y == 20 ? peak : plain;
        }
    }

    /** Redefines a height method, so its searches stay as shipped. */
    static final class OwnHeights extends NoiseBasedChunkGenerator {
        OwnHeights(BiomeSource source) {
            super(source);
        }

        @Override
        public BiomeSource m_62218_() {
            return super.m_62218_();
        }
    }

    final Source source = new Source();
    final StructurePlacement placement = new StructurePlacement();
    final BoundingBox box = new BoundingBox(10, 0, -15, 15, 8, -10);
    int searches;
    /**
     * The wrapped height search, which counts its runs and always finds 70.
     */
    final Operation<Optional<Integer>> search = args -> {
        searches++;
        return Optional.of(70);
    };

    Structure.GenerationContext context(ChunkGenerator generator, Predicate<Holder<Biome>> allowed) {
        LevelHeightAccessor heights = new LevelHeightAccessor() {
            public int m_141937_() {
                return -64;
            }

            public int m_151558_() {
                return 320;
            }
        };
        // Only the generator, random state, height accessor and allowed-biome predicate are
        // supplied. The other arguments are null.
        return new Structure.GenerationContext(null, generator, null, new RandomState(), null, 0L, null, heights, allowed);
    }

    @Test
    void aColumnWithoutAnAllowedBiomeSkipsTheSearch() {
        var context = context(new NoiseBasedChunkGenerator(source), biome -> false);
        // Block column (5, 9) maps to quart column (1, 2), since 5>>2 is 1 and 9>>2 is 2. No biome
        // is allowed, so the result is empty and the search never runs.
        assertEquals(Optional.empty(), BiomeFirst.simple(placement, context, box, search, 5, 9, new SinglePoolElement(), null));
        assertEquals(0, searches);
        assertEquals("1,2", source.columns.get(0));
    }

    @Test
    void oneAllowedQuartLetsTheSearchRunAndThePiecedColumnIsTheBoxCentre() {
        var context = context(new NoiseBasedChunkGenerator(source), biome -> biome == source.peak);
        BiomeFirst.Prediction prediction = new BiomeFirst.Prediction();
        // pieced uses the box centre: x (10+15)/2 is 12 and z (-15-10)/2 is -12, giving quarts 3
        // and -3. Only the biome at quart y 20 is allowed, so the result is PASS and the search
        // runs once.
        assertEquals(Optional.of(70), BiomeFirst.pieced(placement, context, box, search, new FormationsSinglePoolElement(), prediction));
        assertEquals(1, searches);
        assertEquals("3,-3", source.columns.get(0), "centre 12, -12 truncated toward zero");
        assertEquals(BiomeFirst.PASS, prediction.decision);
        // The prediction records the y range -63 to 321 it derived from the context's heights.
        assertEquals(-63, prediction.yLo);
        assertEquals(321, prediction.yHi);
    }

    @Test
    void otherElementsGeneratorsAndFailedReadsKeepTheShippedSearch() {
        // Only the exact SinglePoolElement class is known, and subclasses and null are not.
        assertTrue(BiomeFirst.knownElement(new SinglePoolElement()));
        assertFalse(BiomeFirst.knownElement(new SinglePoolElement() {
        }), "subclasses are not known");
        assertFalse(BiomeFirst.knownElement(null));
        Predicate<Holder<Biome>> none = biome -> false;
        // Each of the next four calls must keep the shipped search. They use an unknown element, a
        // generator that overrides a height method, a null generator, and a source whose biome
        // read fails. That makes four searches.
        BiomeFirst.simple(placement, context(new NoiseBasedChunkGenerator(source), none), box, search, 0, 0,
                new SinglePoolElement() {
                }, null);
        BiomeFirst.simple(placement, context(new OwnHeights(source), none), box, search, 0, 0, new SinglePoolElement(), null);
        BiomeFirst.simple(placement, context(null, none), box, search, 0, 0, new SinglePoolElement(), null);
        BiomeSource broken = new BiomeSource() {
        };
        Predicate<Holder<Biome>> throwing = biome -> biome.m_203334_() == null;
        BiomeFirst.simple(placement, context(new NoiseBasedChunkGenerator(broken), throwing), box, search, 0, 0,
                new SinglePoolElement(), null);
        assertEquals(4, searches);
    }
}
