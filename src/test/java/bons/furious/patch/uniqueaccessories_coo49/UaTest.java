/*
 * Tests three uniqueaccessories guards. UaRoseCandidates keeps lured mobs per RoseLevel and reads
 * them to decide whether the cleanup scan may be skipped. UaWaistWarmer.hasWaistWarmer and
 * UaRepath.moveTo each consult original, which counts calls in calls and answers true.
 */
package bons.furious.patch.uniqueaccessories_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class UaTest {
    final AtomicInteger calls = new AtomicInteger();
    final Operation<Boolean> original = args -> calls.incrementAndGet() > 0;
    /**
     * Game time that every RoseLevel in this test returns, so moveTo sees it through the target's
     * level.
     */
    long time;

    /** A server level as its mixin makes it: it holds one candidate set. */
    final class RoseLevel extends ServerLevel implements UaRoseCandidates.LevelHolder {
        Object candidates;

        public Object bons$uniqueaccessoriesCoo49RoseCandidates() {
            return candidates;
        }

        public void bons$uniqueaccessoriesCoo49SetRoseCandidates(Object candidates) {
            this.candidates = candidates;
        }

        @Override
        public long m_46467_() {
            return time;
        }
    }

    static Mob mob(Level level) {
        return new Monster() {
            @Override
            public Level m_9236_() {
                return level;
            }
        };
    }

    @Test
    void theCleanupScanRunsWhileALuredMobIsInTheLevel() {
        RoseLevel level = new RoseLevel();
        Mob lured = mob(level);
        // The mob is tagged with 1200 under TAG before boosted registers it. The second mob
        // belongs to another RoseLevel and must not enter this level's set.
        lured.getPersistentData().m_128356_(UaRoseCandidates.TAG, 1200L);
        UaRoseCandidates.boosted(lured);
        UaRoseCandidates.boosted(mob(new RoseLevel()));
        Player player = new Player() {
        };
        assertFalse(UaRoseCandidates.skipCleanup(level, player));
        UaRoseCandidates.Candidates candidates = (UaRoseCandidates.Candidates) level.candidates;
        assertEquals(1, candidates.mobs.size());
        // With the tag set to 0, the next skipCleanup prunes the mob, leaving the set empty; a
        // ServerLevel without a holder also answers false.
        lured.getPersistentData().m_128356_(UaRoseCandidates.TAG, 0L);
        assertFalse(UaRoseCandidates.skipCleanup(level, player), "the guard cannot read the player's curios here");
        assertTrue(candidates.mobs.isEmpty());
        assertFalse(UaRoseCandidates.skipCleanup(new ServerLevel(), player));
    }

    @Test
    void aWaistWarmerIsNotWornWithoutACuriosInventory() {
        Mob mob = mob(null);
        // A mob with no level and no curios inventory gets false without the original being
        // called; once disabled, the original runs, making the single call.
        assertFalse(UaWaistWarmer.hasWaistWarmer(mob, original));
        UaWaistWarmer.enabled = false;
        try {
            assertTrue(UaWaistWarmer.hasWaistWarmer(mob, original));
        } finally {
            UaWaistWarmer.enabled = true;
        }
        assertEquals(1, calls.get());
    }

    @Test
    void aLuredMobGetsANewPathEveryTenTicksWhileUnderWay() {
        Entity target = mob(new RoseLevel());
        boolean[] done = {false};
        PathNavigation navigation = new PathNavigation() {
            @Override
            public boolean m_26571_() {
                return done[0];
            }
        };
        time = 50;
        // Trace: time 50 repaths (1); time 59 while under way is refused; navigation done at 59
        // repaths (2); time 69 is 10 ticks after that repath and repaths again (3).
        assertTrue(UaRepath.moveTo(navigation, target, 1.2, original));
        time = 59;
        assertFalse(UaRepath.moveTo(navigation, target, 1.2, original));
        done[0] = true;
        assertTrue(UaRepath.moveTo(navigation, target, 1.2, original));
        done[0] = false;
        time = 69;
        assertTrue(UaRepath.moveTo(navigation, target, 1.2, original));
        assertEquals(3, calls.get());
    }
}
