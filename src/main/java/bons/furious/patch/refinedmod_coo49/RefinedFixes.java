/*
 * Holds one switch per Refined fix, each read once at class load, and the static checks the mixins
 * call. bonus clamps a value; skipSweep and sameBlock say whether a terrain sweep is dropped.
 * sweepBlock packs the position that sameBlock compares against. Each check logs a single notice
 * the first time it changes an outcome.
 */
package bons.furious.patch.refinedmod_coo49;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The fixes of Refined's mixins: the Hunter's Mark bonus kept from going below zero (RefinedHuntersMarkBonusMixin),
 * the wave's terrain sweeps left to the server (RefinedWaveClientTerrainMixin), dropped while terraforming is off
 * (RefinedWaveTerraformingOffMixin) and run again only once the wave reaches another block (RefinedWaveLeanScanMixin).
 */
public final class RefinedFixes {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean bonusFloor = flag("refinedmodHuntersMarkBonusFloor");
    public static volatile boolean clientTerrainSkip = flag("refinedmodWaveClientTerrainSkip");
    public static volatile boolean leanTerrainScan = flag("refinedmodWaveLeanTerrainScan");
    /**
     * Drops the wave's terrain sweeps wherever RefinedWaveTerraformingOffMixin applies: its key is off by default (the
     * guard table), so it takes the config file to switch terraforming off.
     */
    public static volatile boolean terraformingOff = flag("refinedmodWaveTerraformingOff");

    private static volatile boolean announcedBonus;
    private static volatile boolean announcedClient;
    private static volatile boolean announcedOff;
    private static volatile boolean announcedLean;

    private RefinedFixes() {}

    /**
     * Any value but false, in any case, leaves the switch on; an unset property reads as true.
     */
    private static boolean flag(String name) {
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + name, "true"));
    }

    /** The Hunter's Mark bonus, no lower than 0. */
    public static float bonus(float original) {
        // The negated test lets NaN through unchanged, since NaN < 0 is false; -2.5 becomes 0,
        // while 0 and 3 pass as they are.
        if (!bonusFloor || !(original < 0f)) return original;
        if (!announcedBonus) {
            announcedBonus = true;
            LOGGER.info("Bons and Furious: refinedmod_hunters_mark_bonus_floor applies (a Hunter's Mark bonus below 0 counts as 0)");
        }
        return 0f;
    }

    /**
     * Whether a wave's terrain sweep is dropped: with {@code clientCheck}, when it runs in a client level; without,
     * when terraforming is switched off (the level is not read then and may be null).
     */
    public static boolean skipSweep(Level level, boolean clientCheck) {
        if (clientCheck) {
            // Returning false lets the sweep run: the switch is off, there is no level, or the
            // level is not a client one.
            if (!clientTerrainSkip || level == null || !level.m_5776_()) return false;
            if (!announcedClient) {
                announcedClient = true;
                LOGGER.info("Bons and Furious: refinedmod_wave_client_terrain_skip applies (wave terrain sweeps run on the server only)");
            }
            return true;
        }
        if (!terraformingOff) return false;
        if (!announcedOff) {
            announcedOff = true;
            LOGGER.info("Bons and Furious: refinedmod_wave_terraforming_off applies (waves no longer put out fires or turn lava to cobblestone)");
        }
        return true;
    }

    /** Whether the wave still stands in the block its last sweep ran at (packed as BlockPos.asLong). */
    public static boolean sameBlock(Entity wave, long packedPos) {
        // Example: a wave moving from x 10.2 to 10.8 stays in block 10, so both packed values
        // match and the sweep is skipped; crossing into block 11 changes the value and the sweep
        // runs.
        if (!leanTerrainScan || sweepBlock(wave) != packedPos) return false;
        if (!announcedLean) {
            announcedLean = true;
            LOGGER.info("Bons and Furious: refinedmod_wave_lean_terrain_scan applies (a wave sweeps the terrain again only once it reaches another block)");
        }
        return true;
    }

    /** The packed position of the block the wave stands in. */
    public static long sweepBlock(Entity wave) {
        // The caller stores this value after a sweep and passes it back to sameBlock; packing
        // gives one long per block, so equal values mean the same block.
        return wave.m_20183_().m_121878_();
    }
}
