/*
 * Tests IronsCasterGate and IronsSyncedData. Before all tests, a declaration file listing the
 * gate's three class names is written to a temporary folder, the system property is pointed at it,
 * and EntityClassCounts is reloaded so that Counted levels keep per-class counts. After all tests,
 * the property is cleared and the counts are reloaded again. The gate's search skips the wrapped
 * entity walk and answers with an empty list while a counted level holds no magic entity. It runs
 * the walk for uncounted levels and while switched off. IronsSyncedData is expected to empty a
 * tracked map on login and logout unless disabled.
 */
package bons.furious.patch.ironsspellbooks_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.crittersandcompanions_c2.EntityClassCounts;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import io.redspace.ironsspellbooks.api.entity.IMagicEntity;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IronsSpellbooksTest {
    /**
     * The property EntityClassCounts reads to find the folders holding class declarations.
     */
    static final String FOLDERS = "bons_and_furious.entityClassCountLayer.registrations";

    /**
     * A client level carrying its own count storage, which is what lets EntityClassCounts keep
     * counts for it; a plain ClientLevel has none.
     */
    static final class Counted extends ClientLevel implements EntityClassCounts.CountedLevel {
        final EntityClassCounts.Storage storage = new EntityClassCounts.Storage();

        @Override
        public EntityClassCounts.Storage bons$classCountStorage() {
            return storage;
        }
    }

    /**
     * One entity that is both a client player and an IMagicEntity, so it serves both the gate's
     * count check and canAct.
     */
    static final class Caster extends AbstractClientPlayer implements IMagicEntity {
        final Level level;
        boolean spinning;

        Caster(Level level, AABB box) {
            this.level = level;
            // The box given here is what canAct compares against the search box below.
            m_20011_(box);
        }

        @Override public Level m_9236_() { return level; }
        /**
         * canAct depends on this value, which the test flips through the spinning field.
         */
        @Override public boolean m_21209_() { return spinning; }
    }

    static final AABB BOX = new AABB(0, 0, 0, 8, 8, 8);

    /** The layer counts the three classes the gate asks for, as a declaration would make it. */
    @BeforeAll
    static void counted(@TempDir Path dir) throws Exception {
        // Each entry names one class, built from the gate's own constants so the declaration and
        // the gate ask for the same names.
        Files.writeString(dir.resolve("bons_and_furious.ironsspellbooks_test.entity_classes.json"),
                "{\"entries\": [{\"class\": \"" + IronsCasterGate.IMAGIC + "\"}, {\"class\": \"" + IronsCasterGate.PLAYER
                        + "\"}, {\"class\": \"" + IronsCasterGate.CLIENT_PLAYER + "\"}]}");
        System.setProperty(FOLDERS, dir.toString());
        // reload is private, so it is called reflectively to make the new property take effect
        // before any test runs.
        reload();
    }

    @AfterAll
    static void uncounted() throws Exception {
        System.clearProperty(FOLDERS);
        // Clearing and reloading keeps these declarations from staying active for tests that run
        // later.
        reload();
    }

    static void reload() throws Exception {
        Method reload = EntityClassCounts.class.getDeclaredMethod("reload");
        reload.setAccessible(true);
        reload.invoke(null);
    }

    static List<?> search(Level level, List<String> calls) {
        // Stands in for the full entity walk; each call is recorded so the tests can tell whether
        // the gate ran it.
        Operation<List> full = args -> {
            calls.add("walk");
            return new ArrayList<>(List.of("found"));
        };
        // The entity is null and the predicate accepts everything, so only the level and the box
        // decide the outcome.
        return IronsCasterGate.search((ClientLevel) level, null, BOX, e -> true, full);
    }

    @Test
    void theCasterSearchWalksNothingWhileNoMagicEntityIsAbout() {
        Counted level = new Counted();
        List<String> calls = new ArrayList<>();
        // Nothing magic has been counted yet, so the answer is empty and no walk is recorded.
        assertEquals(List.of(), search(level, calls));
        // The entity sits far outside BOX, yet the walk still runs below, so here the gate goes by
        // the level's count and not by position.
        Entity magic = new Caster(level, new AABB(100, 0, 100, 101, 2, 101));
        // Reporting the entity as new in its level raises the counts that the next search reads.
        EntityClassCounts.changed(null, magic);
        assertEquals(List.of("found"), search(level, calls));
        assertEquals(List.of("walk"), calls);
    }

    @Test
    void aClientPlayerInTheBoxThatSpinsOrAnUncountedLevelRunsTheSearch() {
        List<String> calls = new ArrayList<>();
        // This level carries no count storage, so the walk runs as usual.
        assertEquals(List.of("found"), search(new ClientLevel(), calls), "a level the layer does not count");
        Caster player = new Caster(new Counted(), new AABB(1, 0, 1, 2, 2, 2));
        // The player is inside BOX but not spinning, so the answer is false; once spinning it is
        // true, and a box 50 blocks away gives false again.
        assertFalse(IronsCasterGate.canAct(player, BOX));
        player.spinning = true;
        assertTrue(IronsCasterGate.canAct(player, BOX));
        assertFalse(IronsCasterGate.canAct(player, new AABB(50, 0, 50, 60, 8, 60)));

        IronsCasterGate.enabled = false;
        try {
            assertEquals(List.of("found"), search(new Counted(), calls));
        } finally {
            IronsCasterGate.enabled = true;
        }
        // One walk comes from the uncounted level and one from the switched-off gate; canAct never
        // walks.
        assertEquals(2, calls.size());
    }

    @Test
    void theSyncedSpellDataIsEmptiedWhenThePlayerLeavesOrJoins() {
        // A mutable copy is needed because the handler empties it in place.
        Map<Integer, String> synced = new HashMap<>(Map.of(1, "casting", 2, "idle"));
        IronsSyncedData.track(synced);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertTrue(synced.isEmpty());
        synced.put(3, "casting");
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        assertTrue(synced.isEmpty());

        synced.put(4, "idle");
        // While disabled, the logout leaves the new entry where it is.
        IronsSyncedData.enabled = false;
        try {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        } finally {
            IronsSyncedData.enabled = true;
        }
        assertEquals(Map.of(4, "idle"), synced);
    }
}
