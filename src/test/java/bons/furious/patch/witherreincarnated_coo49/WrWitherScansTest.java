/*
 * Tests that WrWitherScans gates two wither scans on EntityClassCounts. A search for exactly
 * WitherBoss is marked so its section walk is left out, and the music loop's entity list comes
 * back empty, but only while a counted level holds no wither. Class setup reloads
 * EntityClassCounts with a mod list naming witherreincarnated so the wither class is counted, and
 * teardown reloads it without that list. Operations that record calls replace the wrapped search.
 * They capture, through EntityWalks.leaveOut, whether the walk mixin would skip the walk at that
 * moment.
 */
package bons.furious.patch.witherreincarnated_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.patch.client_shake_gate.EntityWalks;
import bons.furious.patch.crittersandcompanions_c2.EntityClassCounts;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.loading.LoadingModList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WrWitherScansTest {
    /** A level with the counts the layer's level mixin gives it. */
    static final class CountedTestLevel extends Level implements EntityClassCounts.CountedLevel {
        private final EntityClassCounts.Storage storage = new EntityClassCounts.Storage();

        @Override
        public EntityClassCounts.Storage bons$classCountStorage() {
            return storage;
        }
    }

    /**
     * Overrides m_9236_ to return the level passed in, so haunted is the level the tests then
     * expect to hold a wither.
     */
    static final class Wither extends WitherBoss {
        private final Level level;

        Wither(Level level) {
            this.level = level;
        }

        @Override
        public Level m_9236_() {
            return level;
        }
    }

    /**
     * The recording search never reads the box or the filter, so only the level and class
     * arguments matter.
     */
    static final AABB BOX = new AABB(0, 0, 0, 8, 8, 8);
    static final Predicate<Entity> ANY = e -> true;

    /** The layer counts the wither with Wither Reincarnated loaded (the group's entity_classes.json). */
    @BeforeAll
    static void loaded() throws Exception {
        // The mod list must be set before reload, since reload is the call that rebuilds the
        // counted classes from it.
        LoadingModList.standIn(List.of("minecraft", "witherreincarnated"));
        reload();
    }

    @AfterAll
    static void unloaded() throws Exception {
        // Clears the mod list and reloads again, so the counting set up here does not carry into
        // other test classes.
        LoadingModList.standIn(null);
        reload();
    }

    static void reload() throws Exception {
        // reload is a private static method, hence getDeclaredMethod, setAccessible and a null
        // receiver.
        Method reload = EntityClassCounts.class.getDeclaredMethod("reload");
        reload.setAccessible(true);
        reload.invoke(null);
    }

    /** The search, with the walk mixin's question before it walks: true when its walk is left out. */
    static Operation<List> search(List<Boolean> leftOut, List<?> found) {
        // Reads args[0] as the level and args[1] as the searched class, wraps the class in an
        // EntityTypeTest lambda, and records EntityWalks.leaveOut for that level. It then returns
        // found untouched, so the caller can check that the search result passes through by
        // identity.
        return args -> {
            EntityTypeTest<Entity, Entity> walk = () -> ((Class<?>) args[1]).asSubclass(Entity.class);
            leftOut.add(EntityWalks.leaveOut(args[0], walk));
            return found;
        };
    }

    @Test
    void anAvoidWitherSearchWalksNoSectionsWhileTheLevelHoldsNoWither() {
        CountedTestLevel empty = new CountedTestLevel(), haunted = new CountedTestLevel();
        EntityClassCounts.changed(null, new Wither(haunted));
        List<Boolean> leftOut = new ArrayList<>();
        List<Entity> found = List.of();

        // The empty level's search records true and hands back the operation's own list; the
        // haunted level's search records false.
        assertSame(found, WrWitherScans.avoidSearch(empty, WitherBoss.class, BOX, ANY, search(leftOut, found)));
        WrWitherScans.avoidSearch(haunted, WitherBoss.class, BOX, ANY, search(leftOut, found));
        assertEquals(List.of(true, false), leftOut);
        // The mark is gone after the search, so a later walk is not left out.
        assertFalse(EntityWalks.leaveOut(empty, (EntityTypeTest<Entity, WitherBoss>) () -> WitherBoss.class));
    }

    @Test
    void onlySearchesForTheWitherClassItselfAreGated() {
        List<Boolean> leftOut = new ArrayList<>();
        CountedTestLevel empty = new CountedTestLevel();
        // All three searches record false. The first asks for Monster rather than WitherBoss, the
        // second runs with enabled off, and the third uses an anonymous Level that is not a
        // CountedLevel.
        WrWitherScans.avoidSearch(empty, Monster.class, BOX, ANY, search(leftOut, List.of()));
        // enabled is restored in finally so a failing call cannot leave the gate off for later
        // tests.
        WrWitherScans.enabled = false;
        try {
            WrWitherScans.avoidSearch(empty, WitherBoss.class, BOX, ANY, search(leftOut, List.of()));
        } finally {
            WrWitherScans.enabled = true;
        }
        WrWitherScans.avoidSearch(new Level() {
        }, WitherBoss.class, BOX, ANY, search(leftOut, List.of()));
        assertEquals(List.of(false, false, false), leftOut);
    }

    @Test
    void theMusicLoopWalksNoEntitiesOnlyWhileTheLevelHoldsNoWither() {
        CountedTestLevel empty = new CountedTestLevel(), haunted = new CountedTestLevel();
        Wither wither = new Wither(haunted);
        EntityClassCounts.changed(null, wither);
        // The operation always yields the wither. musicEntities replaces that with an empty list
        // only for the counted empty level, and passes it through for haunted.
        Operation<Iterable<Entity>> entities = args -> List.of(wither);

        assertEquals(List.of(), WrWitherScans.musicEntities(empty, entities));
        assertEquals(List.of(wither), WrWitherScans.musicEntities(haunted, entities));
        assertEquals(List.of(wither), WrWitherScans.musicEntities(new Level() {
        }, entities), "a level the layer does not count runs the loop");
    }
}
