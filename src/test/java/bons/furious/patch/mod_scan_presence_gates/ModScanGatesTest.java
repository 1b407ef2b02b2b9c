package bons.furious.patch.mod_scan_presence_gates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.TestSupport;
import bons.furious.TestSupport.CountedLevel;
import bons.furious.patch.client_shake_gate.EntityWalks;
import bons.furious.patch.crittersandcompanions_c2.EntityClassCounts;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.imasillylittleguy.cnc.entity.CaribouEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ModScanGatesTest {
    static final String REGISTRATIONS = "bons_and_furious.entityClassCountLayer.registrations";
    static final AABB BOX = new AABB(0, 0, 0, 8, 8, 8);

    /** The layer counts the classes of the group's entity_classes.json. */
    @BeforeAll
    static void declared() throws Exception {
        System.setProperty(REGISTRATIONS, Path.of(ModScanGates.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString());
        TestSupport.reloadEntityClassCounts();
    }

    @AfterAll
    static void undeclared() throws Exception {
        System.clearProperty(REGISTRATIONS);
        TestSupport.reloadEntityClassCounts();
    }

    @Test
    void theCaribouSearchIsAnsweredEmptyWhileTheLevelHoldsNoCaribou() {
        CountedLevel empty = new CountedLevel(), herd = new CountedLevel();
        EntityClassCounts.changed(null, new CaribouEntity() {
            @Override
            public Level m_9236_() {
                return herd;
            }
        });
        List<Boolean> searched = new ArrayList<>();
        Operation<List> search = args -> {
            searched.add(true);
            return new ArrayList<>();
        };
        long answered = ModScanGates.answered;
        assertEquals(List.of(), ModScanGates.caribouScan(empty, CaribouEntity.class, BOX, null, search));
        assertEquals(answered + 1, ModScanGates.answered);
        ModScanGates.caribouScan(herd, CaribouEntity.class, BOX, null, search);
        ModScanGates.caribouScan(empty, Monster.class, BOX, null, search);
        ModScanGates.caribouScan(new Level() {
        }, CaribouEntity.class, BOX, null, search);
        assertEquals(3, searched.size(), "a herd, another class, an uncounted level");
    }

    @Test
    void theMinionSearchesOverEntityWalkNoSectionsWhileNoMinionIsAbout() {
        CountedLevel level = new CountedLevel();
        List<Boolean> leftOut = new ArrayList<>();
        ModScanGates.minionScan(ModScanGates.BIC_MISSIONARY, level, Entity.class, null, BOX, TestSupport.markedSearch(leftOut));
        ModScanGates.minionScan(ModScanGates.BIC_MISSIONARY, level, Monster.class, null, BOX, TestSupport.markedSearch(leftOut));
        ModScanGates.borninchaos = false;
        try {
            ModScanGates.minionScan(ModScanGates.BIC_MISSIONARY, level, Entity.class, null, BOX, TestSupport.markedSearch(leftOut));
        } finally {
            ModScanGates.borninchaos = true;
        }
        assertEquals(List.of(true, false, false), leftOut);
    }

    @Test
    void aRidingOrDryDeeplingsCoralssusSearchWalksNoSections() {
        CountedLevel level = new CountedLevel();
        List<Boolean> leftOut = new ArrayList<>();
        Operation<Boolean> canUse = args -> {
            leftOut.add(EntityWalks.leaveOut(level, (EntityTypeTest<Entity, Monster>) () -> Monster.class));
            return false;
        };
        ModScanGates.deeplingCanUse(true, level, Monster.class, canUse);
        ModScanGates.deeplingCanUse(false, level, Monster.class, canUse);
        assertEquals(List.of(true, false), leftOut);
        assertTrue(EntityClassCounts.trackedIndex(ModScanGates.CORALSSUS) >= 0, "the group's classes are declared");
    }
}
