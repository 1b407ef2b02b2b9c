/*
 * Checks ClosedWorldRelease's cleanup hooks against static maps held by other libraries. On server
 * stop, entries in CommonProxy.SKYVERN_SPAWNER_MAP whose level belongs to the stopped server are
 * removed, and OPPOSING_FORCE counts the release. A closing client level empties
 * EntityLinkButton.renderedEntites unless enabled is false. Owner entries for libraries that are
 * not loaded are skipped.
 */
package bons.furious.patch.closed_world_release;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexthe666.citadel.client.gui.EntityLinkButton;
import com.unusualmodding.opposing_force.utils.CommonProxy;

import java.util.Map;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;

class ClosedWorldReleaseTest {
    static MinecraftServer server() {
        return new MinecraftServer() {
        };
    }

    @Test
    void aStoppedServersLevelsLeaveOpposingForcesSpawnerMap() {
        // Two servers, so the hook can be seen to remove only levels owned by the one that
        // stopped.
        MinecraftServer stopped = server(), running = server();
        ServerLevel gone = new ServerLevel(stopped), kept = new ServerLevel(running);
        Map<ServerLevel, Object> spawners = CommonProxy.SKYVERN_SPAWNER_MAP;
        spawners.put(gone, "spawner");
        spawners.put(kept, "spawner");
        long before = ClosedWorldRelease.OPPOSING_FORCE.get();

        // Order matters: serverStopping must leave the map untouched, and only serverStopped
        // removes the entry.
        ClosedWorldRelease.serverStopping(stopped);
        assertEquals(2, spawners.size(), "stopping leaves the spawners to the stopped hook");
        ClosedWorldRelease.serverStopped(stopped);
        assertEquals(Set.of(kept), spawners.keySet());
        assertEquals(before + 1, ClosedWorldRelease.OPPOSING_FORCE.get());
        // The spawner map is static, so it is emptied for other tests.
        spawners.clear();
    }

    @Test
    void aClosingClientLevelEmptiesCitadelsRenderedEntitiesUnlessSwitchedOff() {
        EntityLinkButton.renderedEntites.put("button", new Object());
        // enabled is reset in finally because it is static and every later test relies on it being
        // true.
        ClosedWorldRelease.enabled = false;
        try {
            ClosedWorldRelease.clientLevelClosing(new ClientLevel());
        } finally {
            ClosedWorldRelease.enabled = true;
        }
        assertEquals(1, EntityLinkButton.renderedEntites.size());
        ClosedWorldRelease.clientLevelClosing(new ClientLevel());
        assertTrue(EntityLinkButton.renderedEntites.isEmpty());
    }

    @Test
    void aModThatIsNotLoadedIsSkipped() throws Exception {
        // loaded gives null for XAERO_REGISTRY here, and owners() still lists four entries.
        assertNull(ClosedWorldRelease.loaded(ClosedWorldRelease.XAERO_REGISTRY));
        assertEquals(4, ClosedWorldRelease.owners().size());
    }
}
