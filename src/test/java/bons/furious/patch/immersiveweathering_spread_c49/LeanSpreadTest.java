/*
 * Checks that LeanSpread.wanted decides a moss spread the same way the spreader's own check does.
 * It seeds a Random from Mth.m_14057_ of the position, skips one float, shuffles the six
 * directions, asks each neighbour in that order, and gives the first neighbours HIGH or MEDIUM
 * from further draws against the growth chance and the rest LOW. Spreader records every position
 * and susceptibility it is asked about, and answers with the agent only for the first neighbour.
 * The other tests cover the cases that stop a spread, and show that only exact MossSpreader and
 * CrackSpreader instances are treated as plain.
 */
package bons.furious.patch.immersiveweathering_spread_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.datafixers.util.Pair;
import com.ordana.immersive_weathering.blocks.cracked.CrackSpreader;
import com.ordana.immersive_weathering.blocks.mossy.MossSpreader;
import com.ordana.immersive_weathering.util.PatchSpreader;
import com.ordana.immersive_weathering.util.PatchSpreader.Susceptibility;
import com.ordana.immersive_weathering.util.PatchSpreader.WeatheringAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class LeanSpreadTest {
    /** A moss spreader whose neighbours all weather unless named; it records what it is asked. */
    static final class Spreader extends MossSpreader {
        double interest = 0.5, growth = 0.5;
        float unweatherable;
        boolean needsAir, dropsAir;
        WeatheringAgent agent = WeatheringAgent.WEATHER;
        final List<BlockPos> asked = new ArrayList<>();
        final List<Susceptibility> given = new ArrayList<>();

        @Override public double getInterestForDirection(Level level, BlockPos pos) { return interest; }
        @Override public double getDisjointGrowthChance(Level level, BlockPos pos) { return growth; }
        @Override public float getUnWeatherableChance(Level level, BlockPos pos) { return unweatherable; }
        @Override public boolean needsAirToSpread(Level level, BlockPos pos) { return needsAir; }

        @Override
        public Pair<WeatheringAgent, Boolean> getBlockWeatheringEffect(Susceptibility susceptibility, BlockState state,
                                                                       Level level, BlockPos pos, int power) {
            asked.add(pos);
            given.add(susceptibility);
            // Only the first neighbour asked gets the configured agent, so a single neighbour can
            // prevent the spread or return null while the rest weather; dropsAir is the Boolean
            // half of every answer.
            return Pair.of(asked.size() == 1 ? agent : WeatheringAgent.WEATHER, dropsAir);
        }
    }

    static final Level AIR = new Level() {
    };
    /**
     * Answers every position with new BlockState(false), which the air check treats as no air,
     * while AIR keeps Level's default answer.
     */
    static final Level SOLID = new Level() {
        @Override
        public BlockState m_8055_(BlockPos pos) {
            return new BlockState(false);
        }
    };

    @Test
    void theSpreadCheckDrawsAsTheSeededRandomOfThePosition() {
        for (int i = 0; i < 40; i++) {
            BlockPos pos = new BlockPos(i * 7 - 90, i % 5 - 2, 31 - i * 13);
            Spreader spreader = new Spreader();
            // Interest cycles through 0, 0.3, 0.6 and 0.9, and the spread is wanted in every case.
            spreader.interest = i % 4 * 0.3;
            assertTrue(LeanSpread.wanted(spreader, false, pos, AIR, 1));

            // Replays the expected draws: the same seed, one float skipped, then the shuffle that
            // fixes the neighbour order.
            Random random = new Random(Mth.m_14057_(pos));
            random.nextFloat();
            List<Direction> order = new ArrayList<>(List.of(Direction.values()));
            Collections.shuffle(order, random);
            for (int k = 0; k < 6; k++) {
                assertEquals(pos.m_121945_(order.get(k)), spreader.asked.get(k));
            }
            // The number of neighbours that got more than LOW is read back from the calls. The
            // loop then requires those to come first, each decided by the next float from the same
            // Random compared with growth.
            int raised = (int) spreader.given.stream().filter(s -> s != Susceptibility.LOW).count();
            for (int k = 0; k < 6; k++) {
                Susceptibility expected = k >= raised ? Susceptibility.LOW
                        : random.nextFloat() < spreader.growth ? Susceptibility.HIGH : Susceptibility.MEDIUM;
                assertEquals(expected, spreader.given.get(k), "position " + pos + ", neighbour " + k);
            }
        }
    }

    @Test
    void aPreventingNeighbourTheUnweatherableRollOrMissingAirStopsTheSpread() {
        BlockPos pos = new BlockPos(3, 64, -8);
        Spreader spreader = new Spreader();
        spreader.agent = WeatheringAgent.PREVENT_WEATHERING;
        // The first neighbour prevents weathering, so the spread is refused however the others
        // answer.
        assertFalse(LeanSpread.wanted(spreader, false, pos, AIR, 1));
        spreader = new Spreader();
        spreader.agent = null;
        assertTrue(LeanSpread.wanted(spreader, false, pos, AIR, 1), "the other neighbours weather");

        spreader = new Spreader();
        spreader.unweatherable = 1f;
        // With unweatherable at 1 the roll always fails, but only when the second argument asks
        // for the roll; at 0 the roll always passes.
        assertFalse(LeanSpread.wanted(spreader, true, pos, AIR, 1));
        assertTrue(LeanSpread.wanted(spreader, false, pos, AIR, 1), "the roll is asked for");
        spreader.unweatherable = 0f;
        assertTrue(LeanSpread.wanted(spreader, true, pos, AIR, 1));

        spreader = new Spreader();
        spreader.needsAir = true;
        assertTrue(LeanSpread.wanted(spreader, false, pos, AIR, 1));
        // With needsAir set, SOLID gives no air and the spread is refused, unless a neighbour's
        // answer carries true, which lifts the need.
        assertFalse(LeanSpread.wanted(spreader, false, pos, SOLID, 1));
        spreader.dropsAir = true;
        assertTrue(LeanSpread.wanted(spreader, false, pos, SOLID, 1), "a neighbour lifts the air need");
    }

    @Test
    void onlyTheModsOwnSpreadersTakeTheLeanPath() {
        // plain holds only for the exact MossSpreader and CrackSpreader classes; a subclass that
        // overrides the hooks and an unrelated object take the full path.
        assertTrue(LeanSpread.plain(new MossSpreader()));
        assertTrue(LeanSpread.plain(new CrackSpreader()));
        assertFalse(LeanSpread.plain(new Spreader()));
        assertFalse(LeanSpread.plain(new Object()));
    }
}
