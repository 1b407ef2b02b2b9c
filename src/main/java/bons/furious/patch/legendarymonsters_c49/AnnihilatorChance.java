package bons.furious.patch.legendarymonsters_c49;

import net.minecraft.util.RandomSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Makes the Annihilator Leggings shockwave fire on 25% of hits.
 */
public final class AnnihilatorChance {

    /** Key named in the log lines. */
    public static final String KEY = "legendary_monsters_annihilator_proc_chance";

    /** The logger the rest of the shim uses. */
    public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Whether the chance is corrected. Flip via {@code -Dbons_and_furious.legendaryMonstersAnnihilatorProcChance}. */
    public static volatile boolean enabled = !"false"
            .equalsIgnoreCase(System.getProperty("bons_and_furious.legendaryMonstersAnnihilatorProcChance", "true"));

    private static volatile boolean announced;

    private AnnihilatorChance() {}

    /**
     * Maps a drawn value to {@code 0} for a quarter of the values modulo 100 and to {@code 1} otherwise;
     * returns it unchanged when disabled.
     */
    public static int draw(RandomSource random, int drawn) {
        // Disabled: the drawn value is returned untouched.
        if (enabled) {
            if (!announced) {
                // A plain flag with no locking, so concurrent first calls may each log the line.
                announced = true;
                LOGGER.info("Bons and Furious: {} applies (the Annihilator Leggings shockwave fires"
                        + " on 25% of hits, as its constant says)", KEY);
            }
            // Floor mod instead of %: negative values still land in 0..99.
            drawn = Math.floorMod(drawn, 100) < 25 ? 0 : 1;
        }
        // When enabled, only 0 or 1 comes back. For example, 24 gives 0, 125 (residue 25) gives 1
        // and -3 (residue 97) gives 1, so 25 of the 100 residues give 0.
        return drawn;
    }
}
