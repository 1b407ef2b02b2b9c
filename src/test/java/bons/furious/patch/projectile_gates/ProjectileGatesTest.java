/*
 * Tests two gates that skip entity searches when a level's entity class counts show no matching
 * entity. ProjectileGates.skipVehicleTrace gates the vehicle search under a projectile's box, and
 * BoneHitboxPickGate.candidates gates the pick loop. Quiet is a counted level with an inactive
 * profiler, which is the case in which the vehicle gate may skip.
 */
package bons.furious.patch.projectile_gates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import bons.furious.TestSupport;
import bons.furious.patch.crittersandcompanions_c2.EntityClassCounts;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProjectileGatesTest {
    /** A counted level whose profiler is switched off, as in play. */
    static final class Quiet extends Level implements EntityClassCounts.CountedLevel {
        private final EntityClassCounts.Storage storage = new EntityClassCounts.Storage();

        @Override
        public EntityClassCounts.Storage bons$classCountStorage() {
            return storage;
        }

        @Override
        public ProfilerFiller m_46473_() {
            return InactiveProfiler.f_18554_;
        }
    }

    @BeforeAll
    static void countTheJarsClasses() throws Exception {
        // Counts the entity classes once for the whole test class, before any gate reads the
        // counts.
        TestSupport.countEntityClassesOf();
    }

    @Test
    void theVehicleSearchIsSkippedWhileTheLevelHoldsNoVehicle() {
        assertTrue(ProjectileGates.VEHICLE_INDEX >= 0, "the group's declaration file is read");
        long skipped = ProjectileGates.skipped;
        // A one-block box in a counted, unprofiled level with no vehicle is skipped, and skipped
        // rises by one.
        assertTrue(ProjectileGates.skipVehicleTrace(new Quiet(), new AABB(0, 60, 0, 1, 61, 1)));
        assertEquals(skipped + 1, ProjectileGates.skipped);
    }

    @Test
    void theSearchRunsForOddBoxesUncountedLevelsOrWhenSwitchedOff() {
        Level quiet = new Quiet();
        // A 2000-block-wide box, a NaN corner and a null box all fall back to the search.
        assertFalse(ProjectileGates.skipVehicleTrace(quiet, new AABB(0, 0, 0, 2000, 1, 1)));
        assertFalse(ProjectileGates.skipVehicleTrace(quiet, new AABB(Double.NaN, 0, 0, 1, 1, 1)));
        assertFalse(ProjectileGates.skipVehicleTrace(quiet, null));
        // TestSupport.countedLevel has an active profiler, so the search runs.
        assertFalse(ProjectileGates.skipVehicleTrace(TestSupport.countedLevel(), new AABB(0, 0, 0, 1, 1, 1)), "profiling");
        // A level without class counts gives the gate nothing to go on, so the search runs.
        assertFalse(ProjectileGates.skipVehicleTrace(new Level() {
        }, new AABB(0, 0, 0, 1, 1, 1)));
        ProjectileGates.vehicleTrace = false;
        try {
            assertFalse(ProjectileGates.skipVehicleTrace(quiet, new AABB(0, 0, 0, 1, 1, 1)));
        } finally {
            ProjectileGates.vehicleTrace = true;
        }
    }

    @Test
    void thePickLoopGetsNoCandidatesWhileTheLevelHoldsNoHolder() {
        List<Object> players = List.of(new Object());
        // A counted level with no holder gives an empty list, so the loop does nothing.
        assertEquals(List.of(), BoneHitboxPickGate.candidates(TestSupport.countedLevel(), players));
        // An uncounted or null level, or the gate switched off, gets the same list instance back
        // unchanged.
        assertSame(players, BoneHitboxPickGate.candidates(new Level() {
        }, players));
        assertSame(players, BoneHitboxPickGate.candidates(null, players));
        BoneHitboxPickGate.enabled = false;
        try {
            assertSame(players, BoneHitboxPickGate.candidates(TestSupport.countedLevel(), players));
        } finally {
            BoneHitboxPickGate.enabled = true;
        }
    }
}
