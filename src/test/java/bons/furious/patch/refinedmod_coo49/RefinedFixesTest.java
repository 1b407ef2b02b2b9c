/*
 * Tests RefinedFixes. The hunter's mark bonus is floored at zero. skipSweep leaves out wave
 * terrain sweeps on a client level or while terraforming is off. A wave sweeps again only once it
 * enters another block. Each rule has its own switch, which each test restores in finally.
 */
package bons.furious.patch.refinedmod_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class RefinedFixesTest {
    @Test
    void theHuntersMarkBonusIsNeverBelowZero() {
        assertEquals(0f, RefinedFixes.bonus(-0.5f));
        assertEquals(0.3f, RefinedFixes.bonus(0.3f));
        RefinedFixes.bonusFloor = false;
        try {
            assertEquals(-0.5f, RefinedFixes.bonus(-0.5f));
        } finally {
            RefinedFixes.bonusFloor = true;
        }
    }

    @Test
    void wavesSweepTheTerrainOnTheServerOnlyAndNotWithTerraformingOff() {
        // A level built with true skips the sweep; one built with false does not.
        assertTrue(RefinedFixes.skipSweep(new Level(true) {
        }, true));
        assertFalse(RefinedFixes.skipSweep(new Level(false) {
        }, true));
        // With no level, only the terraforming argument decides, and false skips.
        assertFalse(RefinedFixes.skipSweep(null, true));
        assertTrue(RefinedFixes.skipSweep(null, false));
        RefinedFixes.terraformingOff = false;
        try {
            assertFalse(RefinedFixes.skipSweep(null, false));
        } finally {
            RefinedFixes.terraformingOff = true;
        }
    }

    @Test
    void aWaveSweepsAgainOnlyInAnotherBlock() {
        Entity wave = new Entity() {
        };
        wave.m_6034_(4.5, 70.2, -3.5);
        long swept = RefinedFixes.sweepBlock(wave);
        // 4.5, 70.2, -3.5 floors to block 4, 70, -4, returned in packed form.
        assertEquals(new BlockPos(4, 70, -4).m_121878_(), swept);
        wave.m_6034_(4.9, 70.9, -3.1);
        assertTrue(RefinedFixes.sameBlock(wave, swept));
        // x 5.1 floors to 5, another block, so the wave sweeps again.
        wave.m_6034_(5.1, 70.9, -3.1);
        assertFalse(RefinedFixes.sameBlock(wave, swept));
        RefinedFixes.leanTerrainScan = false;
        try {
            // With the lean scan off, every check counts as a new block, even right after a sweep.
            assertFalse(RefinedFixes.sameBlock(wave, RefinedFixes.sweepBlock(wave)));
        } finally {
            RefinedFixes.leanTerrainScan = true;
        }
    }
}
