package bons.furious.patch.goetyawaken_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.TestSupport;
import bons.furious.patch.crittersandcompanions_c2.EntityClassCounts;

import com.k1sak1.goetyawaken.common.entities.hostile.undead.necromancer.NamelessOne;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GaGatesTest {
    /** A client level with the counts the layer's level mixin gives it. */
    static final class CountedClientLevel extends ClientLevel implements EntityClassCounts.CountedLevel {
        private final EntityClassCounts.Storage storage = new EntityClassCounts.Storage();

        @Override
        public EntityClassCounts.Storage bons$classCountStorage() {
            return storage;
        }
    }

    static final AABB BOX = new AABB(0, 0, 0, 64, 64, 64);

    /** The layer counts GoetyAwaken's classes with GoetyAwaken loaded (the group's entity_classes.json). */
    @BeforeAll
    static void loaded() throws Exception {
        TestSupport.countEntityClassesOf("minecraft", "goetyawaken");
    }

    @AfterAll
    static void unloaded() throws Exception {
        TestSupport.countEntityClassesOf();
    }

    /** What the fog mixin does with a scan. */
    static List fogScan(Level level, Class<?> type, List<Boolean> leftOut, List<?> found) {
        var original = TestSupport.walkProbe(leftOut, found);
        int kind = GaGates.markableKind(level, type);
        return kind < 0 ? original.call(level, type, BOX) : GaGates.scanMarked(kind, level, type, BOX, original);
    }

    @Test
    void aFogScanWalksNoSectionsWhileTheClientLevelHoldsNoNamelessOne() {
        CountedClientLevel empty = new CountedClientLevel(), haunted = new CountedClientLevel();
        EntityClassCounts.changed(null, new NamelessOne() {
            @Override
            public Level m_9236_() {
                return haunted;
            }
        });
        List<Boolean> leftOut = new ArrayList<>();
        List<Object> found = List.of();

        assertSame(found, fogScan(empty, NamelessOne.class, leftOut, found));
        fogScan(haunted, NamelessOne.class, leftOut, found);
        assertEquals(List.of(true, false), leftOut);
        assertEquals(GaGates.NAMELESS_ONE, GaGates.markableKind(empty, NamelessOne.class));
    }

    @Test
    void otherClassesUncountedLevelsAndTheSwitchLeaveTheScanAlone() {
        CountedClientLevel empty = new CountedClientLevel();
        assertEquals(-1, GaGates.markableKind(empty, Monster.class));
        assertEquals(-1, GaGates.markableKind(new ClientLevel(), NamelessOne.class));
        assertEquals(-1, GaGates.markableKind(null, NamelessOne.class));
        GaGates.gates = false;
        try {
            assertEquals(-1, GaGates.markableKind(empty, NamelessOne.class));
        } finally {
            GaGates.gates = true;
        }
        List<Boolean> leftOut = new ArrayList<>();
        GaGates.scan(empty, Monster.class, BOX, TestSupport.walkProbe(leftOut, List.of()));
        GaGates.scan(empty, NamelessOne.class, BOX, TestSupport.walkProbe(leftOut, List.of()));
        assertEquals(List.of(false, true), leftOut);
    }
}
