/*
 * Tests LevelMapRelease, which listens for LevelEvent.Unload on the Forge event bus and removes
 * the unloading level from two maps handed to it. One is a world-data map keyed by any level. The
 * other is a whale-spawner map that only drops server levels. The maps must be handed over through
 * worldData and whaleSpawners before events are posted, and the static enabled switch is restored
 * in a finally block.
 */
package bons.furious.patch.alexsmobs_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;

import org.junit.jupiter.api.Test;

class LevelMapReleaseTest {
    @Test
    void anUnloadingLevelLeavesBothMapsWhereTheWhaleMapTakesServerLevelsOnly() {
        ServerLevel server = new ServerLevel(), kept = new ServerLevel();
        Level client = new Level(true) {
        };
        // The maps are copied into HashMaps because Map.of is immutable and the listener removes
        // entries.
        Map<Level, String> data = new HashMap<>(Map.of(server, "server", client, "client", kept, "kept"));
        Map<Level, String> whales = new HashMap<>(Map.of(server, "server", client, "client"));
        LevelMapRelease.worldData(data);
        LevelMapRelease.whaleSpawners(whales);

        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(server));
        // The client unload drops client from data, but whales keep it, because that map only
        // releases ServerLevel keys.
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(client));
        assertEquals(Set.of(kept), data.keySet());
        assertEquals(Set.of(client), whales.keySet());

        LevelMapRelease.enabled = false;
        try {
            // With the switch off, the unload of kept is ignored, so data still holds it
            // afterwards.
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(kept));
        } finally {
            LevelMapRelease.enabled = true;
        }
        assertEquals(Set.of(kept), data.keySet(), "switched off, the maps stay");
    }
}
