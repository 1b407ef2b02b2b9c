package bons.furious.patch.immersiveweathering_spread_c49;

import com.mojang.datafixers.util.Pair;
import com.ordana.immersive_weathering.blocks.cracked.CrackSpreader;
import com.ordana.immersive_weathering.blocks.mossy.MossSpreader;
import com.ordana.immersive_weathering.util.PatchSpreader;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Spread check for Immersive Weathering's moss and crack spreaders that keeps its
 * state in primitives.
 *
 * <p>A {@code java.util.Random}-style generator is seeded from the position. It
 * draws how many directions get a raised susceptibility, shuffles the six
 * directions, and gives each direction a susceptibility; the neighbours are then
 * asked in shuffled order for their weathering effect. The position wants to
 * spread when no neighbour prevents weathering, at least one weathers it, the air
 * requirement is met and, if requested, the unweatherable roll passes.
 *
 * <p><strong>Kill switch.</strong>
 * {@code -Dbons_and_furious.immersiveweatheringPatchSpreadLean=false} clears
 * {@link #enabled}.
 */
public final class LeanSpread {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Any value other than "false", in any case, keeps this path on.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.immersiveweatheringPatchSpreadLean", "true"));

    private static volatile boolean announced;

    /** java.util.Random's multiplier and addend. */
    private static final long MULT = 0x5DEECE66DL;
    private static final long ADD = 0xBL;
    /**
     * State is 48 bits wide, as in java.util.Random.
     */
    private static final long MASK = (1L << 48) - 1;

    /**
     * Shuffled nibbles index this array in the enum's declaration order.
     */
    private static final Direction[] DIRS = Direction.values();

    private static final PatchSpreader.Susceptibility LOW = PatchSpreader.Susceptibility.LOW;
    private static final PatchSpreader.Susceptibility MEDIUM = PatchSpreader.Susceptibility.MEDIUM;
    private static final PatchSpreader.Susceptibility HIGH = PatchSpreader.Susceptibility.HIGH;

    private LeanSpread() {
    }

    /**
     * True only for exactly {@link MossSpreader} and {@link CrackSpreader}, not for
     * subclasses.
     */
    public static boolean plain(Object spreader) {
        Class<?> c = spreader.getClass();
        // Class equality rejects subclasses, unlike instanceof.
        return c == MossSpreader.class || c == CrackSpreader.class;
    }

    private static long step(long seed) {
        return (seed * MULT + ADD) & MASK;
    }

    /**
     * Whether the spreader wants to spread from {@code pos}; with
     * {@code rollUnweatherable} the unweatherable chance is rolled as well.
     */
    public static boolean wanted(PatchSpreader<?> spreader, boolean rollUnweatherable,
                                 BlockPos pos, Level level, int times) {
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: immersiveweathering_patch_spread_lean applies (Immersive Weathering's moss and crack spread checks run without temporary objects)");
        }

        // Same scramble as Random.setSeed, so the draws below follow a Random seeded with this
        // value.
        long seed = (Mth.m_14057_(pos) ^ 0x5DEECE66DL) & MASK;
        // Result unused here; the chance is read again for the final roll.
        spreader.getUnWeatherableChance(level, pos);
        float interest = (float) spreader.getInterestForDirection(level, pos);
        double surface_probability = spreader.getDisjointGrowthChance(level, pos);

        // How many directions, in shuffled order, get MEDIUM or HIGH rather than LOW.
        int count = 0;
        long s1 = step(seed);
        // As nextFloat: the top 24 of 48 bits over 2^24, in [0, 1); 8388608 gives 0.5.
        float f1 = (int) (s1 >>> 24) / 16777216.0f;
        // Takes the first k whose threshold exceeds f1; if none does, count stays 0.
        for (int k = 0; k <= 6; k++) {
            if (f1 < -0.023809524F * (k * (12 * interest - 2 * interest - 12 + 1)
                    + k * k * (1 - 2 * interest)
                    + (2 * interest * 6 - 12))) {
                count = k;
                break;
            }
        }

        // Fisher-Yates shuffle of the direction indices 0..5, one per nibble,
        // with Random.nextInt's bounded draw.
        long s2 = s1;
        // Nibble i holds the direction index at shuffled position i, starting as 0..5.
        long order = 0x543210L;
        for (int n = 6; n > 1; n--) {
            s2 = step(s2);
            // 48 - 17 leaves the 31 bits nextInt uses.
            int r = (int) (s2 >>> 17);
            int j;
            if ((n & (n - 1)) == 0) {
                // For a power-of-two bound (4 or 2 here), nextInt uses the high bits instead of a
                // remainder.
                j = (int) ((n * (long) r) >> 31);
            } else {
                j = r % n;
                // Overflow to negative marks r in the last incomplete block; redrawing keeps j
                // uniform.
                while (r - j + (n - 1) < 0) {
                    s2 = step(s2);
                    r = (int) (s2 >>> 17);
                    j = r % n;
                }
            }
            int last = n - 1;
            long at_j = (order >>> (4 * j)) & 0xF, at_last = (order >>> (4 * last)) & 0xF;
            // Swaps nibbles j and n - 1; when j equals n - 1 the value is written back unchanged.
            order = order & ~(0xFL << (4 * last)) & ~(0xFL << (4 * j))
                    | at_j << (4 * last) | at_last << (4 * j);
        }

        // Two bits of susceptibility per direction: 3 HIGH, 2 MEDIUM, 1 LOW.
        int bits = 0;
        for (int i = 0; i < 6; i++) {
            int bit;
            if (i < count) {
                s2 = step(s2);
                // Each of the first count shuffled positions takes one draw, in order; any
                // reordering changes every later draw.
                bit = (int) (s2 >>> 24) / 16777216.0f < surface_probability ? 3 : 2;
            } else {
                bit = 1;
            }
            bits |= bit << (2 * i);
        }

        boolean needs_air = spreader.needsAirToSpread(level, pos);
        boolean has_air = false;
        boolean any_prevents = false, any_weathers = false;
        for (int i = 0; i < 6; i++) {
            BlockPos queried = pos.m_121945_(DIRS[(int) ((order >>> (4 * i)) & 0xF)]);
            BlockState queried_state = level.m_8055_(queried);

            if (!has_air && needs_air) {
                has_air = !queried_state.m_60796_(level, pos);
            }

            int bit = (bits >>> (2 * i)) & 3;
            PatchSpreader.Susceptibility susceptibility = bit == 3 ? HIGH
                    : bit == 2 ? MEDIUM
                    : LOW;
            Pair<PatchSpreader.WeatheringAgent, Boolean> effect =
                    spreader.getBlockWeatheringEffect(susceptibility, queried_state, level, queried, times);

            PatchSpreader.WeatheringAgent agent = effect.getFirst();
            if (agent == PatchSpreader.WeatheringAgent.PREVENT_WEATHERING) {
                any_prevents = true;
            } else if (agent == PatchSpreader.WeatheringAgent.WEATHER) {
                any_weathers = true;
            }
            // One neighbour's flag drops the air requirement for the final check as well, whatever
            // was found before it.
            if (effect.getSecond()) {
                needs_air = false;
            }
        }

        if (needs_air && !has_air) return false;

        if (rollUnweatherable) {
            // One more step after the last susceptibility draw, so this roll depends on how many
            // draws came before.
            float roll = (int) (step(s2) >>> 24) / 16777216.0f;
            if (roll < spreader.getUnWeatherableChance(level, pos)) return false;
        }
        // A preventing neighbour wins over any number of weathering ones.
        return !any_prevents && any_weathers;
    }
}
