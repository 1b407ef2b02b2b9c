/*
 * Checks CnbScans.healMembers, which keeps one entity search on the goal through the
 * CactemHealScanHolder accessors and serves later calls from it. Kept entities are filtered to the
 * current area. A new search happens after N calls in total, on another level, when a kept entity
 * has been removed, or when heal is false.
 */
package bons.furious.patch.cnb_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class CnbScansTest {
    /**
     * Holds the kept list, its level and its use count exactly as healMembers stores them, so
     * tests can read uses.
     */
    static final class Goal implements CactemHealScanHolder {
        List<?> list;
        Level level;
        int uses;

        public List<?> bons$cnbCoo49HealList() { return list; }
        public Level bons$cnbCoo49HealLevel() { return level; }
        public int bons$cnbCoo49HealUses() { return uses; }
        public void bons$cnbCoo49KeepHeal(List<?> list, Level level, int uses) {
            this.list = list;
            this.level = level;
            this.uses = uses;
        }
    }

    /**
     * Each Cactem is a 1 by 2 by 1 box starting at x; near (x = 1) lies inside AREA and far (x =
     * 20) lies outside it.
     */
    static final class Cactem extends Entity {
        final Level level;

        Cactem(Level level, double x) {
            this.level = level;
            m_20011_(new AABB(x, 0, 0, x + 1, 2, 1));
        }

        @Override
        public Level m_9236_() {
            return level;
        }
    }

    static final AABB AREA = new AABB(0, 0, 0, 8, 4, 8);
    final Level level = new Level() {
    };
    final Cactem near = new Cactem(level, 1), far = new Cactem(level, 20);
    int searches;
    /**
     * Counts real searches and always returns both entities, whatever area is asked for.
     */
    final Operation<List<?>> search = args -> {
        searches++;
        return List.of(near, far);
    };

    List<?> heal(Goal goal, Level in, AABB area) {
        return CnbScans.healMembers(goal, in, Entity.class, area, search);
    }

    @Test
    void anElderReusesItsHealSearchForTheFollowingCalls() {
        Goal goal = new Goal();
        // The first call returns the search result unfiltered, far included.
        assertEquals(List.of(near, far), heal(goal, level, AREA));
        assertEquals(List.of(near), heal(goal, level, AREA), "a kept entity outside the area drops out");
        // With the area widened to x = 30, far falls inside again; still one search, and uses
        // reaches 2 from two reused calls.
        assertEquals(List.of(near, far), heal(goal, level, new AABB(0, 0, 0, 30, 4, 8)));
        assertEquals(1, searches);
        assertEquals(2, goal.uses);
    }

    @Test
    void theKeptResultLastsNCallsInAll() {
        Goal goal = new Goal();
        // 2N calls take two searches, so one search serves N calls including its own.
        for (int i = 0; i < CnbScans.Heal.N * 2; i++) heal(goal, level, AREA);
        assertEquals(2, searches);
    }

    @Test
    void aRemovedEntityAnotherLevelOrTheSwitchOffSearchesAgain() {
        Goal goal = new Goal();
        heal(goal, level, AREA);
        // A different level forces search 2, and the kept level is now that one.
        heal(goal, new Level() {
        }, AREA);
        assertEquals(2, searches);
        // Returning to the first level is search 3; after far is removed, the kept list holds a
        // removed entity, which forces search 4.
        heal(goal, level, AREA);
        far.m_146870_();
        heal(goal, level, AREA);
        assertEquals(4, searches);
        CnbScans.heal = false;
        try {
            heal(goal, level, AREA);
        } finally {
            CnbScans.heal = true;
        }
        assertEquals(5, searches);
    }
}
