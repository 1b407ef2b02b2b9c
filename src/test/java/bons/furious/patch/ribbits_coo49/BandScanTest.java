/*
 * Tests BandScan.neighbours, which wraps a ribbit music goal's entity search and keeps the result
 * on the goal through BandScanHolder. A full scan runs through the wrapped Operation only once
 * every INTERVAL calls. In between, the kept list is returned with members outside the search box
 * dropped. Another level, a removed member or the disabled switch forces a fresh scan.
 */
package bons.furious.patch.ribbits_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class BandScanTest {
    /** A music goal as RibbitBandScanMixin leaves it. */
    static final class Goal implements BandScanHolder {
        /**
         * Written only through bons$keepBand, together with level and uses, so the three always
         * come from the same call.
         */
        List<?> band;
        Level level;
        int uses;

        @Override
        public List<?> bons$band() {
            return band;
        }

        @Override
        public Level bons$bandLevel() {
            return level;
        }

        @Override
        public int bons$bandUses() {
            return uses;
        }

        @Override
        public void bons$keepBand(List<?> band, Level level, int uses) {
            this.band = band;
            this.level = level;
            this.uses = uses;
        }
    }

    private static Entity at(double x) {
        Entity e = new Entity() {
        };
        // Gives the entity a one-block AABB starting at x, so at(0) lies inside the test box of -5
        // to 5 and at(50) lies outside it.
        e.m_20011_(new AABB(x, 0, 0, x + 1, 1, 1));
        return e;
    }

    private static Operation<List<?>> scan(AtomicInteger scans, List<?> found) {
        // Each call counts one real scan and returns the fixed list.
        return args -> {
            scans.incrementAndGet();
            return found;
        };
    }

    @Test
    void aBandIsSearchedOnceEveryIntervalOfGoalCalls() {
        Goal goal = new Goal();
        Level level = new Level() {
        };
        Entity near = at(0), far = at(50);
        AtomicInteger scans = new AtomicInteger();
        AABB box = new AABB(-5, -5, -5, 5, 5, 5);
        for (int i = 0; i < BandScan.INTERVAL * 2; i++) {
            List<?> band = BandScan.neighbours(goal, level, Entity.class, box, scan(scans, List.of(near, far)));
            // Calls 0 and INTERVAL scan and return both entities just as the operation gave them;
            // every other call returns the kept band filtered to the box, leaving only near.
            assertEquals(i % BandScan.INTERVAL == 0 ? List.of(near, far) : List.of(near), band);
        }
        // Both branches give 2 whenever INTERVAL is at least 1, because an interval of 1 scans on
        // each of the two calls.
        assertEquals(BandScan.INTERVAL > 1 ? 2 : BandScan.INTERVAL * 2, scans.get());
    }

    @Test
    void aRemovedMemberAnotherLevelOrTheSwitchSearchAgain() {
        Goal goal = new Goal();
        Level level = new Level() {
        };
        Entity member = at(0);
        AtomicInteger scans = new AtomicInteger();
        AABB box = new AABB(-5, -5, -5, 5, 5, 5);
        // The first call scans (1), and a call with a new Level scans again (2).
        BandScan.neighbours(goal, level, Entity.class, box, scan(scans, List.of(member)));
        BandScan.neighbours(goal, new Level() {
        }, Entity.class, box, scan(scans, List.of(member)));
        // Once the only member is removed the kept band is stale, so the next call on the same
        // level scans (3), and the disabled switch scans as well (4).
        member.m_142687_(Entity.RemovalReason.DISCARDED);
        BandScan.neighbours(goal, goal.level, Entity.class, box, scan(scans, List.of()));
        BandScan.enabled = false;
        try {
            BandScan.neighbours(goal, goal.level, Entity.class, box, scan(scans, List.of()));
        } finally {
            BandScan.enabled = true;
        }
        assertEquals(4, scans.get());
    }
}
