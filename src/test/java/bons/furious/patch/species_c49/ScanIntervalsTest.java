/*
 * Tests ScanIntervals. Limpets scan for players on one tick in ten and wickeds look for their mob
 * on one tick in twenty, and the entity id picks which tick. The expected answers fit tick plus id
 * being a multiple of the interval: 5+5=10, 5+15=20, 7+13=20, -3+3=0, while 7+23=30 and 7+14=21
 * miss. Turning either switch off makes every tick scan.
 */
package bons.furious.patch.species_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

class ScanIntervalsTest {
    /**
     * Sets the id through m_20234_ and the tick count through f_19797_.
     */
    static Entity aged(int id, int tickCount) {
        Entity entity = new Entity() {
        };
        entity.m_20234_(id);
        entity.f_19797_ = tickCount;
        return entity;
    }

    @Test
    void limpetsLookForPlayersOnTheirTickOfEveryTen() {
        assertEquals(List.of(true, false, true),
                List.of(ScanIntervals.limpetScans(aged(5, 5)), ScanIntervals.limpetScans(aged(5, 6)),
                        ScanIntervals.limpetScans(aged(5, 15))));
        // A negative id still lands on a tick of the interval.
        assertTrue(ScanIntervals.limpetScans(aged(-3, 3)));
    }

    @Test
    void wickedsLookForTheirMobOnTheirTickOfEveryTwenty() {
        assertEquals(List.of(true, false, false),
                List.of(ScanIntervals.wickedScans(aged(7, 13)), ScanIntervals.wickedScans(aged(7, 23)),
                        ScanIntervals.wickedScans(aged(7, 14))));
    }

    @Test
    void switchedOffEveryTickScans() {
        // Both switches are off before the assert; finally turns them back on for other tests.
        ScanIntervals.limpetEnabled = false;
        ScanIntervals.wickedEnabled = false;
        try {
            assertTrue(ScanIntervals.limpetScans(aged(5, 6)) && ScanIntervals.wickedScans(aged(7, 14)));
        } finally {
            ScanIntervals.limpetEnabled = true;
            ScanIntervals.wickedEnabled = true;
        }
    }
}
