/*
 * Tests a shortcut in the name-plate ray trace. It returns null at once when a mob's box is shown
 * to be off the viewer's line, and adds one to the static `direct` counter each time it does.
 * Other cases fall through to the full search. The test also checks `clear`, the
 * segment-against-box test the shortcut relies on. Because `direct` is static, each test compares
 * it with a value read at the start.
 */
package bons.furious.patch.l2hostility_plate_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class NamePlateSightTest {
    /**
     * One shared level, returned by every `Viewer`.
     */
    static final Level LEVEL = new ServerLevel();

    static final class Viewer extends Player {
        @Override
        public Level m_9236_() {
            return LEVEL;
        }
    }

    static final class Mob extends LivingEntity {
        /**
         * The box is 0.6 wide and 1.8 tall, centred on x and z, with its feet at y 0.
         */
        Mob(double x, double z) {
            m_20011_(new AABB(x - 0.3, 0, z - 0.3, x + 0.3, 1.8, z + 0.3));
        }
    }

    @Test
    void aMobBesideTheLookIsAnsweredWithoutASearch() {
        // `censusOk` must hold first; the counter checks below depend on the direct path being
        // available.
        assertTrue(NamePlateSight.censusOk());
        long direct = NamePlateSight.direct;
        // A mob at x 20, z 5 with reach 32 is answered directly, so the counter rises by exactly
        // one.
        assertNull(NamePlateSight.trace(new Viewer(), 32, e -> true, new Mob(20, 5)));
        assertEquals(direct + 1, NamePlateSight.direct);

        // A mob at x 0 sits in the viewer's sight, the second call's filter refuses the mob, and
        // the third call's reach is 300; none of these adds to the counter.
        assertNull(NamePlateSight.trace(new Viewer(), 32, e -> true, new Mob(0, 5)));
        assertNull(NamePlateSight.trace(new Viewer(), 32, e -> false, new Mob(20, 5)));
        assertNull(NamePlateSight.trace(new Viewer(), 300, e -> true, new Mob(20, 5)));
        assertEquals(direct + 1, NamePlateSight.direct, "a mob in sight, one the filter refuses or a long reach take the search");
    }

    @Test
    void switchedOffTheShippedTraceRuns() {
        long direct = NamePlateSight.direct;
        // The flag is static, so `finally` restores it even if the trace throws and later tests
        // are not affected.
        NamePlateSight.enabled = false;
        try {
            NamePlateSight.trace(new Viewer(), 32, e -> true, new Mob(20, 5));
        } finally {
            NamePlateSight.enabled = true;
        }
        assertEquals(direct, NamePlateSight.direct);
    }

    @Test
    void onlyAProvenSeparatingAxisClearsTheSegment() {
        // The box spans x 10 to 11, y 0 to 1 and z 0 to 1.
        AABB box = new AABB(10, 0, 0, 11, 1, 1);
        // This segment ends at x 4, short of the box, so the x axis separates them.
        assertTrue(NamePlateSight.clear(0, 0, 0, 4, 0, 0, box));
        assertFalse(NamePlateSight.clear(0, 0.5, 0.5, 20, 0.5, 0.5, box));
        // This segment passes 0.2 above the box's top and stops 0.2 before its face. That is too
        // close to prove a miss, so `clear` returns false.
        assertFalse(NamePlateSight.clear(0, 1.2, 0.5, 9.8, 1.2, 0.5, box), "near misses go to the search");
        // y stays at 5, above the box's top at 1, so the y axis separates them.
        assertTrue(NamePlateSight.clear(0, 5, 0, 20, 5, 20, box));
    }
}
