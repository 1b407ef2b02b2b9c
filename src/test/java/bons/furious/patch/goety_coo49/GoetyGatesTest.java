package bons.furious.patch.goety_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.TestSupport;
import bons.furious.patch.crittersandcompanions_c2.EntityClassCounts;

import com.Polarice3.Goety.common.entities.hostile.Wight;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GoetyGatesTest {
    static final AABB BOX = new AABB(0, 0, 0, 16, 16, 16);

    /** The layer counts Goety's wights (no hook of this group names where Goety searches, so nothing ships this). */
    @BeforeAll
    static void counted(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("bons_and_furious.goety_coo49.entity_classes.json"),
                "{\"entries\": [{\"class\": \"" + Wight.class.getName() + "\"}]}");
        TestSupport.countClassesFrom(dir);
    }

    @AfterAll
    static void uncounted() throws Exception {
        TestSupport.countClassesFrom(null);
    }

    @Test
    void aWightSearchWalksNoSectionsWhileTheLevelHoldsNoWight() {
        Level empty = TestSupport.countedLevel(), haunted = TestSupport.countedLevel();
        EntityClassCounts.changed(null, new Wight() {
            @Override
            public Level m_9236_() {
                return haunted;
            }
        });
        List<Boolean> leftOut = new ArrayList<>();
        List<?> found = List.of();
        long marked = GoetyGates.marked;

        assertSame(found, GoetyGates.scan(true, GoetyGates.WIGHT, empty, Wight.class, BOX, TestSupport.search(leftOut, found)));
        GoetyGates.scan(true, GoetyGates.WIGHT, empty, Wight.class, BOX, null, TestSupport.search(leftOut, found));
        GoetyGates.scan(true, GoetyGates.WIGHT, haunted, Wight.class, BOX, TestSupport.search(leftOut, found));
        assertEquals(List.of(true, true, false), leftOut);
        assertEquals(marked + 2, GoetyGates.marked);
    }

    @Test
    void otherClassesOtherGatesAndUncountedLevelsRunThePlainSearch() {
        Level empty = TestSupport.countedLevel();
        List<Boolean> leftOut = new ArrayList<>();
        GoetyGates.scan(true, GoetyGates.WIGHT, empty, Monster.class, BOX, TestSupport.search(leftOut, List.of()));
        GoetyGates.scan(false, GoetyGates.WIGHT, empty, Wight.class, BOX, TestSupport.search(leftOut, List.of()));
        GoetyGates.scan(true, GoetyGates.CAMERA_SHAKE, empty, Wight.class, BOX, TestSupport.search(leftOut, List.of()));
        GoetyGates.scan(true, GoetyGates.WIGHT, new Level() {
        }, Wight.class, BOX, TestSupport.search(leftOut, List.of()));
        assertEquals(List.of(false, false, false, false), leftOut);
    }
}
