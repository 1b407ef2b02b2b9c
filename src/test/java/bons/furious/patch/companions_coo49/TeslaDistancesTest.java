/*
 * Checks TeslaDistances: DEFERRED counts deferred rebuilds, and existing finds a server level's
 * network in the map set in the static networks field. It creates nothing and never answers for
 * client levels, unknown levels or null.
 */
package bons.furious.patch.companions_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.xylonity.companions.common.tesla.TeslaNetwork;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TeslaDistancesTest {
    /**
     * networks is static, so it is reset after each test to the state before any map is set.
     */
    @AfterEach
    void forget() {
        TeslaDistances.networks = null;
    }

    @Test
    void everyDeferredRebuildIsCounted() {
        long before = TeslaDistances.DEFERRED.get();
        TeslaDistances.deferred();
        TeslaDistances.deferred();
        assertEquals(before + 2, TeslaDistances.DEFERRED.get());
    }

    @Test
    void aServerLevelFindsItsNetworkInTheSharedMapAndNothingIsMade() {
        ServerLevel level = new ServerLevel(), other = new ServerLevel();
        ClientLevel client = new ClientLevel();
        // While networks is null, existing gives null rather than failing.
        assertNull(TeslaDistances.existing(level), "before the network class shared its map");
        Map<ResourceKey<Level>, TeslaNetwork> networks = new HashMap<>();
        TeslaNetwork network = new TeslaNetwork();
        // Networks are keyed by each level's m_46472_ value.
        networks.put(level.m_46472_(), network);
        networks.put(client.m_46472_(), new TeslaNetwork());
        TeslaDistances.networks = networks;

        assertSame(network, TeslaDistances.existing(level));
        assertNull(TeslaDistances.existing(other));
        // The client level's key is in the map, yet existing still gives null.
        assertNull(TeslaDistances.existing(client));
        assertNull(TeslaDistances.existing(null));
        // Lookups leave the map at its two entries, so no network is created.
        assertEquals(2, networks.size());
    }
}
