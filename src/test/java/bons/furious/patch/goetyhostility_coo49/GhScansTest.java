/*
 * Tests GhScans. steepDropBelow probes the blocks under an entity for a drop, and squallScan
 * decides whether a golem's entity search takes its walk-out path. solidAt builds a level with a
 * single solid block at a chosen depth. TestSupport.walkProbe appends one boolean per scan to
 * leftOut, which is checked once at the end.
 */
package bons.furious.patch.goetyhostility_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.TestSupport;

import com.Polarice3.Goety.api.entities.IOwned;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class GhScansTest {
    /** A level whose only solid block sits {@code depth} blocks below the origin. */
    static Level solidAt(int depth) {
        return new Level() {
            @Override
            public BlockState m_8055_(BlockPos pos) {
                // The flag is false only at y equal to -depth, so solidAt(0) puts the block at the
                // origin's own height.
                return new BlockState(pos.m_123342_() != -depth);
            }
        };
    }

    static final class Wildfire extends Monster {
        final Level level;

        Wildfire(Level level) {
            this.level = level;
        }

        @Override
        public Level m_9236_() {
            return level;
        }
    }

    static class Golem extends Mob implements Enemy {
    }

    static final class OwnedGolem extends Golem implements IOwned {
    }

    @Test
    void theDropProbeSeesEightBlocksOfAirBelow() {
        // A plain Level gives no solid block and the drop is seen; a block at depth 8 lies beyond
        // the probe and the drop is still reported, while blocks at depth 7 or at depth 0 stop it.
        assertTrue(GhScans.steepDropBelow(new Wildfire(new Level() {
        })));
        assertTrue(GhScans.steepDropBelow(new Wildfire(solidAt(8))));
        assertFalse(GhScans.steepDropBelow(new Wildfire(solidAt(7))));
        assertFalse(GhScans.steepDropBelow(new Wildfire(solidAt(0))));
    }

    @Test
    void onlyAnUnownedGolemWithATargetLeavesItsWakeUpWalkOut() {
        Level level = new Level() {
        };
        AABB box = new AABB(0, 0, 0, 8, 8, 8);
        List<Boolean> leftOut = new ArrayList<>();
        // Only hunting qualifies: it is given idle through m_6710_ and is not IOwned. idle got
        // nothing, owned implements IOwned, and the fourth scan runs with squall off, giving true,
        // false, false, false.
        Golem hunting = new Golem(), idle = new Golem();
        OwnedGolem owned = new OwnedGolem();
        hunting.m_6710_(idle);
        owned.m_6710_(idle);

        GhScans.squallScan(hunting, level, Monster.class, box, TestSupport.walkProbe(leftOut, List.of()));
        GhScans.squallScan(idle, level, Monster.class, box, TestSupport.walkProbe(leftOut, List.of()));
        GhScans.squallScan(owned, level, Monster.class, box, TestSupport.walkProbe(leftOut, List.of()));
        GhScans.squall = false;
        try {
            GhScans.squallScan(hunting, level, Monster.class, box, TestSupport.walkProbe(leftOut, List.of()));
        } finally {
            GhScans.squall = true;
        }
        assertEquals(List.of(true, false, false, false), leftOut);
    }
}
