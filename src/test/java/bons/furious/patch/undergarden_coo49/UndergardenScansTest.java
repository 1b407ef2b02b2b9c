/*
 * Tests UndergardenScans, which covers several checks: the gate on a scintling's goo attempts by
 * tick and position, goo griefing that runs on the server only, a muncher's aggression against a
 * wall, repellent searches staggered by entity id, and a near-player check. The wrapped original,
 * griefing, counts each call in asked and answers true, so asked shows how often the real rule was
 * consulted.
 */
package bons.furious.patch.undergarden_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class UndergardenScansTest {
    final AtomicInteger asked = new AtomicInteger();
    final Operation<Boolean> griefing = args -> asked.incrementAndGet() > 0;

    /** A scintling as its mixin makes it: it keeps its last goo attempt. */
    static final class Scintling extends Entity implements ScintlingGooState {
        /**
         * The last goo attempt: whether one was made, where, and at which tick.
         */
        boolean tried;
        double x, y, z;
        int tick;

        public boolean bons$undergardenCoo49GooTried() { return tried; }
        public double bons$undergardenCoo49GooX() { return x; }
        public double bons$undergardenCoo49GooY() { return y; }
        public double bons$undergardenCoo49GooZ() { return z; }
        public int bons$undergardenCoo49GooTick() { return tick; }

        /**
         * Records an attempt with its position and tick, and marks the scintling as having tried.
         */
        public void bons$undergardenCoo49GooAttempt(double x, double y, double z, int tick) {
            tried = true;
            this.x = x;
            this.y = y;
            this.z = z;
            this.tick = tick;
        }
    }

    /**
     * An entity in the given level at x, y 64, z 0, so only x differs between entities.
     */
    static Entity at(Level level, double x) {
        Entity entity = new Entity() {
            @Override
            public Level m_9236_() {
                return level;
            }
        };
        entity.m_6034_(x, 64, 0);
        return entity;
    }

    @Test
    void aMotionlessScintlingTriesItsGooEveryTenTicks() {
        Scintling scintling = new Scintling();
        scintling.f_19797_ = 100;
        // Trace: tick 100 asks (1); tick 109 at the same spot is 9 ticks later and is refused
        // without asking; tick 110 asks (2); tick 111 after moving to x 0.5 asks (3) despite 1
        // tick; tick 105, earlier than the last attempt, asks (4).
        assertTrue(UndergardenScans.idleGriefing(scintling, null, scintling, griefing));
        scintling.f_19797_ = 109;
        assertFalse(UndergardenScans.idleGriefing(scintling, null, scintling, griefing));
        assertEquals(1, asked.get());
        scintling.f_19797_ = 110;
        assertTrue(UndergardenScans.idleGriefing(scintling, null, scintling, griefing));
        scintling.f_19797_ = 111;
        scintling.m_6034_(0.5, 0, 0);
        assertTrue(UndergardenScans.idleGriefing(scintling, null, scintling, griefing));
        scintling.f_19797_ = 105;
        assertTrue(UndergardenScans.idleGriefing(scintling, null, scintling, griefing));
        assertEquals(4, asked.get());
    }

    @Test
    void gooIsLaidOnTheServerOnly() {
        // The level flagged true is refused without asking, and the one flagged false consults the
        // rule, so asked ends at 1.
        assertFalse(UndergardenScans.gooGriefing(new Level(true) {
        }, null, griefing));
        assertTrue(UndergardenScans.gooGriefing(new Level(false) {
        }, null, griefing));
        assertEquals(1, asked.get());
    }

    @Test
    void munchersAskTheGriefingRuleOnlyWhenAggressiveAgainstAWall() {
        Entity muncher = at(new Level() {
        }, 0);
        // Not aggressive gives false; aggressive with f_19862_ set gives true.
        assertFalse(UndergardenScans.muncherAggressive(false, muncher));
        muncher.f_19862_ = true;
        assertTrue(UndergardenScans.muncherAggressive(true, muncher));
    }

    @Test
    void repellentSearchesAreStaggeredAndNeedANearPlayer() {
        Entity rotspawn = at(null, 0);
        // The stagger adds floorMod(id*31, 40), so a search falls 0 to 39 ticks after the base;
        // for example, id 1 gives 100+31 = 131.
        assertEquals(100 + Math.floorMod(rotspawn.m_19879_() * 31, 40), UndergardenScans.staggeredTick(100, rotspawn));
        UndergardenScans.repelStagger = false;
        try {
            assertEquals(100, UndergardenScans.staggeredTick(100, rotspawn));
        } finally {
            UndergardenScans.repelStagger = true;
        }
        Player player = new Player() {
        };
        player.m_6034_(40, 64, 0);
        Level level = new Level() {
            @Override
            public List<? extends Player> m_6907_() {
                return List.of(player);
            }
        };
        // The player stands at x 40: an entity at x 0 is 40 away and within 48, while one at x -10
        // is 50 away and outside.
        assertTrue(UndergardenScans.playerWithin(at(level, 0), 48));
        assertFalse(UndergardenScans.playerWithin(at(level, -10), 48));
    }
}
