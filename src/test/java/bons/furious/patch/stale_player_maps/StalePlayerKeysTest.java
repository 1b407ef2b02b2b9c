/*
 * Checks that player-keyed maps registered with the shared purge layer drop a player's entry when
 * that player leaves, and keep it otherwise. Each test builds players with a fixed id and level
 * and registers maps through TreeChopMaps, CelestisynthMaps or StalePlayerKeys.track. It then
 * posts Forge join and leave events on the global bus and asserts the map contents afterwards.
 * Registrations and the PURGED counter are static and survive from test to test, so counters are
 * read as differences, and each test uses its own range of ids (9001, 91xx, 92xx).
 */
package bons.furious.patch.stale_player_maps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StalePlayerKeysTest {
    @BeforeAll
    static void aClient() {
        // The client tick listener runs in a client, which always has its Minecraft.
        if (Minecraft.m_91087_() == null) new Minecraft();
    }

    /**
     * Builds a player whose overridden m_9236_ returns the given level and which gets the given id
     * through m_20234_. Two calls with the same id give two distinct objects, and the rejoin case
     * depends on that.
     */
    static Player player(int id, Level level) {
        Player player = new Player() {
            @Override
            public Level m_9236_() {
                return level;
            }
        };
        player.m_20234_(id);
        return player;
    }

    /**
     * Posts a leave event on the global bus, where the registered listeners decide about purging.
     * For a server level, the player's removal reason has to be set before this call, because that
     * reason decides whether the entry goes.
     */
    static void leave(Player player, Level level) {
        MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(player, level));
    }

    @Test
    void treeChopsMapKeepsTheRejoinedPlayerAndLosesOneThatLeft() {
        ServerLevel server = new ServerLevel();
        Map<Player, Long> lastChop = new HashMap<>();
        lastChop.put(player(9001, server), 7L);
        TreeChopMaps.track(lastChop);

        Player rejoined = player(9001, server);
        // A second object with the same id 9001 joins the same server level and replaces the old
        // key. After the join, the map's only key is the new object and the value 7 moves with it.
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(rejoined, server, false));
        assertSame(rejoined, lastChop.keySet().iterator().next());
        assertEquals(7L, lastChop.get(rejoined));
        // A client leave, or a server leave for another reason, keeps the entry.
        leave(rejoined, new ClientLevel());
        // A server leave with CHANGED_DIMENSION as the reason is one that keeps the entry, so the
        // size stays 1.
        rejoined.m_142687_(Entity.RemovalReason.CHANGED_DIMENSION);
        leave(rejoined, server);
        assertEquals(1, lastChop.size());
        // The entry goes only on a server leave with this reason. RETIRED_SERVER_IDS must then be
        // empty, so nothing is left pending for id 9001.
        rejoined.m_142687_(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        leave(rejoined, server);
        assertTrue(lastChop.isEmpty());
        assertTrue(StalePlayerKeys.RETIRED_SERVER_IDS.isEmpty());
    }

    @Test
    void celestisynthsMapsLosePlayersThatLeftAReplacedLevelOrTheSession() {
        ClientLevel level = new ClientLevel(), replaced = new ClientLevel();
        Map<Player, Object> animation = new IdentityHashMap<>(), other = new IdentityHashMap<>(),
                mirrored = new IdentityHashMap<>();
        Player left = player(9101, level), stayed = player(9102, level), elsewhere = player(9103, replaced);
        animation.put(left, "a");
        other.put(elsewhere, "b");
        other.put(stayed, "b");
        mirrored.put(stayed, "c");
        CelestisynthMaps.track(animation, other, mirrored);
        // PURGED counts across all tracked maps, so the test checks its increase of 4. That is
        // left from animation on the leave, elsewhere from other when its level is replaced, and
        // stayed from both other and mirrored when the session ends.
        long purged = StalePlayerKeys.PURGED.get();

        leave(left, level);
        assertTrue(animation.isEmpty());
        // Only keys whose level is the replaced one go, so elsewhere is removed and stayed, which
        // is in level, remains.
        StalePlayerKeysClient.levelReplaced(replaced);
        assertEquals(Map.of(stayed, "b"), Map.copyOf(other));
        // Ending the session empties every remaining entry in the tracked maps.
        StalePlayerKeys.sessionEnded();
        assertTrue(other.isEmpty() && mirrored.isEmpty());
        assertEquals(purged + 4, StalePlayerKeys.PURGED.get());
    }

    @Test
    void aMapThatFailsOnceIsLeftAsTheModKeepsIt() {
        ClientLevel level = new ClientLevel();
        Player one = player(9201, level), two = player(9202, level);
        Map<Player, Object> broken = new HashMap<>() {
            @Override
            public Object remove(Object key) {
                throw new UnsupportedOperationException();
            }
        };
        broken.put(one, 1);
        broken.put(two, 2);
        // The map's remove always throws. This registration is the newest, so it is the last entry
        // of tracked().
        StalePlayerKeys.track("stale_player_map_purge_test", "broken", broken, StalePlayerKeys.Kind.IDENTITY,
                StalePlayerKeys.Side.CLIENT, null, () -> true);
        StalePlayerKeys.Tracked tracked = StalePlayerKeys.tracked().get(StalePlayerKeys.tracked().size() - 1);

        leave(one, level);
        // One failing remove switches the registration off. After that, sessionEnded leaves the
        // map alone and both entries remain.
        assertFalse(tracked.on());
        StalePlayerKeys.sessionEnded();
        assertEquals(2, broken.size());
    }
}
