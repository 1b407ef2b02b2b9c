package bons.furious.patch.crittersandcompanions_c2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.client_shake_gate.EntityWalks;
import bons.furious.patch.client_shake_gate.ShakeGate;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EntityClassCountsTest {
    interface Loud {
    }

    /** A level with the counts the level mixin gives it. */
    static final class CountedTestLevel extends Level implements EntityClassCounts.CountedLevel {
        private final EntityClassCounts.Storage storage = new EntityClassCounts.Storage();

        @Override
        public EntityClassCounts.Storage bons$classCountStorage() {
            return storage;
        }
    }

    static class Beast extends Mob {
        private final Level level;

        Beast(Level level) {
            this.level = level;
        }

        @Override
        public Level m_9236_() {
            return level;
        }
    }

    static final class Cub extends Beast {
        Cub(Level level) {
            super(level);
        }
    }

    static final class Bell extends Beast implements Loud {
        Bell(Level level) {
            super(level);
        }
    }

    private final CountedTestLevel full = new CountedTestLevel();
    private int beast;
    private int loud;

    @BeforeEach
    void track(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("bons_and_furious.test.entity_classes.json"), "{\"entries\":[{\"class\":\""
                + Loud.class.getName() + "\"},{\"class\":\"" + Beast.class.getName() + "\"}]}");
        System.setProperty(EntityClassRegistrations.PROPERTY, dir.toString());
        EntityClassCounts.reload();
        beast = EntityClassCounts.trackedIndex(Beast.class.getName());
        loud = EntityClassCounts.trackedIndex(Loud.class.getName());
    }

    @AfterEach
    void untrack() {
        System.clearProperty(EntityClassRegistrations.PROPERTY);
        EntityClassCounts.reload();
    }

    @Test
    void entitiesAreCountedInAndOutOfTheirOwnLevel() {
        CountedTestLevel other = new CountedTestLevel();
        Cub cub = new Cub(full);
        Bell bell = new Bell(other);

        // The lookup's entry for an id, before and after an add or remove.
        EntityClassCounts.changed(null, cub);
        EntityClassCounts.changed(null, bell);
        EntityClassCounts.changed(cub, cub);
        assertEquals(1, EntityClassCounts.count(full, beast));
        assertEquals(1, EntityClassCounts.count(other, beast));
        assertEquals(1, EntityClassCounts.count(other, loud));
        assertTrue(EntityClassCounts.none(full, loud));
        assertFalse(EntityClassCounts.noneOf(full, Beast.class));

        // An entry replaced under the same id counts the old entity out and the new one in.
        EntityClassCounts.changed(bell, new Beast(other));
        assertTrue(EntityClassCounts.noneOf(other, Loud.class));
        assertEquals(1, EntityClassCounts.count(other, beast));

        EntityClassCounts.changed(cub, null);
        assertTrue(EntityClassCounts.none(full, beast));
    }

    @Test
    void whatTheLayerDoesNotKnowIsNeverNone() {
        Level plain = new Level() {
        };
        EntityClassCounts.changed(null, new Beast(plain));

        assertEquals(-1, EntityClassCounts.trackedIndex(Mob.class.getName()));
        assertFalse(EntityClassCounts.noneOf(full, Mob.class));
        assertEquals(-1, EntityClassCounts.count(plain, beast));
        assertFalse(EntityClassCounts.none(plain, beast));
    }

    @Test
    void anEmptyMarkLeavesOutTheWalkOnlyWhileTheLevelHoldsNone() {
        CountedTestLevel empty = new CountedTestLevel();
        EntityClassCounts.changed(null, new Beast(full));
        EntityTypeTest<Entity, Beast> walk = () -> Beast.class;

        assertFalse(EntityWalks.markEmpty("test", full, Beast.class, beast));
        assertTrue(EntityWalks.markEmpty("test", empty, Beast.class, beast));
        try {
            assertTrue(EntityWalks.leaveOut(empty, walk));
            assertFalse(EntityWalks.leaveOut(empty, walk));
        } finally {
            EntityWalks.unmark();
        }
    }

    @Test
    void aShakeScanWalksNoSectionsWhileTheLevelHoldsNone() {
        CountedTestLevel empty = new CountedTestLevel();
        EntityClassCounts.changed(null, new Beast(full));
        int[] walked = new int[2];
        // The search, with the walk mixin's question before the walk.
        Operation<List> search = args -> {
            Class<? extends Entity> type = ((Class<?>) args[1]).asSubclass(Entity.class);
            EntityTypeTest<Entity, Entity> walk = () -> type;
            boolean leftOut = EntityWalks.leaveOut(args[0], walk) || ShakeGate.skipWalk(args[0], walk);
            walked[leftOut ? 0 : 1]++;
            return List.of();
        };

        ShakeGate.scan(true, ShakeGate.KEY_CATACLYSM, empty, Beast.class, null, search);
        assertEquals(1, walked[0]);
        ShakeGate.scan(true, ShakeGate.KEY_CATACLYSM, full, Beast.class, null, search);
        ShakeGate.scan(false, ShakeGate.KEY_CATACLYSM, empty, Beast.class, null, search);
        assertEquals(1, walked[0]);
        assertEquals(2, walked[1]);
    }

    @Test
    void aGroupsPresenceLinkReachesTheLayerAndTheWalkMarks() throws Throwable {
        // witherreincarnated_coo49's copy, driven as its gate drives it; its members are package-private.
        Class<?> link = Class.forName("bons.furious.patch.witherreincarnated_coo49.EntityPresenceLink");
        MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(link, MethodHandles.lookup());
        MethodHandle trackedIndex = lookup.findStatic(link, "trackedIndex", MethodType.methodType(int.class, String.class));
        MethodHandle none = lookup.findStatic(link, "none", MethodType.methodType(boolean.class, Level.class, int.class));
        MethodHandle markEmpty = lookup.findStatic(link, "markEmpty",
                MethodType.methodType(boolean.class, String.class, Object.class, Class.class, int.class));
        CountedTestLevel empty = new CountedTestLevel();
        EntityClassCounts.changed(null, new Beast(full));

        int index = (int) trackedIndex.invoke(Beast.class.getName());
        assertEquals(beast, index);
        assertFalse((boolean) none.invoke(full, index));
        assertTrue((boolean) markEmpty.invoke("test", empty, Beast.class, index));
        try {
            assertTrue(EntityWalks.leaveOut(empty, (EntityTypeTest<Entity, Beast>) () -> Beast.class));
        } finally {
            lookup.findStatic(link, "unmark", MethodType.methodType(void.class)).invoke();
        }

        // What the other copies resolve besides: count, markUnused and the level's count array.
        MethodHandles.publicLookup().findStatic(EntityClassCounts.class, "count", MethodType.methodType(int.class, Level.class, int.class));
        MethodHandles.publicLookup().findStatic(EntityWalks.class, "markUnused",
                MethodType.methodType(boolean.class, String.class, Object.class, Class.class));
        int[] counts = (int[]) MethodHandles.filterReturnValue(
                MethodHandles.publicLookup().findVirtual(EntityClassCounts.CountedLevel.class, "bons$classCountStorage",
                        MethodType.methodType(EntityClassCounts.Storage.class)),
                MethodHandles.publicLookup().findVirtual(EntityClassCounts.Storage.class, "bons$classCounts",
                        MethodType.methodType(int[].class))).invoke(full);
        assertEquals(1, counts[beast]);
    }
}
