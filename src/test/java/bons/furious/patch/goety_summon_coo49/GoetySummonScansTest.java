package bons.furious.patch.goety_summon_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.TestSupport;
import bons.furious.patch.client_shake_gate.ShakeGate;


import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class GoetySummonScansTest {
    static final AABB BOX = new AABB(0, 0, 0, 16, 16, 16);

    @Test
    void anIdleNecromancersScanWalksNoEntitiesAndIsCountedPerMod() {
        Level level = new Level() {
        };
        List<Boolean> leftOut = new ArrayList<>();
        List<?> found = List.of();
        long goety = GoetySummonScans.markedGoety, cataclysm = GoetySummonScans.markedCataclysm;

        assertSame(found, GoetySummonScans.idle(GoetySummonScans.GOETY, level, Monster.class, BOX, null, TestSupport.search(leftOut, found)));
        GoetySummonScans.idle(GoetySummonScans.CATACLYSM, level, Monster.class, BOX, null, TestSupport.search(leftOut, found));
        assertEquals(List.of(true, true), leftOut);
        assertEquals(goety + 1, GoetySummonScans.markedGoety);
        assertEquals(cataclysm + 1, GoetySummonScans.markedCataclysm);
        assertEquals(false, TestSupport.walkLeftOut(level, Monster.class), "the mark is gone after the scan");
    }

    @Test
    void withTheWalkSkipOffTheScanRunsInFull() {
        List<Boolean> leftOut = new ArrayList<>();
        long goety = GoetySummonScans.markedGoety;
        ShakeGate.walkSkip = false;
        try {
            GoetySummonScans.idle(GoetySummonScans.GOETY, new Level() {
            }, Monster.class, BOX, null, TestSupport.search(leftOut, List.of()));
        } finally {
            ShakeGate.walkSkip = true;
        }
        assertEquals(List.of(false), leftOut);
        assertEquals(goety, GoetySummonScans.markedGoety);
    }
}
