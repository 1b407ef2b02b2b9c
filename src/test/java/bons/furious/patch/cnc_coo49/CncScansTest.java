/*
 * Checks the predicates CncScans uses to skip or thin out handlers. Textures are rescanned one
 * tick in N, and the squonk handler runs only on the server for an entity with the SOBBING effect.
 * On the client only the local player's handlers run. An advancement is looked up only through a
 * server player's server.
 */
package bons.furious.patch.cnc_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.imasillylittleguy.cnc.init.CncModMobEffects;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class CncScansTest {
    /**
     * m_9236_ returns the given level, and m_21023_ is true only for SOBBING and only when sobbing
     * is set.
     */
    static LivingEntity living(Level level, boolean sobbing) {
        return new LivingEntity() {
            @Override
            public Level m_9236_() {
                return level;
            }

            @Override
            public boolean m_21023_(MobEffect effect) {
                return sobbing && effect == CncModMobEffects.SOBBING.get();
            }
        };
    }

    /**
     * m_7578_ returns local, which the client checks use to tell the local player from others.
     */
    static Player player(boolean local) {
        return new Player() {
            @Override
            public boolean m_7578_() {
                return local;
            }
        };
    }

    @Test
    void aSasquatchRescansItsTextureOneTickInN() {
        assertEquals(4, CncScans.Texture.N);
        Entity sasquatch = new Entity() {
        };
        int rescans = 0;
        // Over ticks 0 to 7 with N = 4, exactly two ticks are not held, which is one rescan every
        // four ticks.
        for (int tick = 0; tick < 8; tick++) {
            sasquatch.f_19797_ = tick;
            if (!CncScans.textureHeld(sasquatch)) rescans++;
        }
        assertEquals(2, rescans);
        // The tick is chosen relative to m_19879_(), and it must still be held.
        sasquatch.f_19797_ = 2 - sasquatch.m_19879_();
        assertTrue(CncScans.textureHeld(sasquatch));
        // A null entity is never held, so it is always rescanned.
        assertFalse(CncScans.textureHeld(null));
    }

    @Test
    void theSquonkHandlerRunsOnTheServerOnlyForASobbingEntity() {
        ServerLevel server = new ServerLevel();
        assertFalse(CncScans.squonkLeftOut(living(server, true)));
        assertTrue(CncScans.squonkLeftOut(living(server, false)));
        assertTrue(CncScans.squonkLeftOut(living(new ClientLevel(), true)));
        // A plain Entity is not a LivingEntity and is always left out.
        assertTrue(CncScans.squonkLeftOut(new Entity() {
        }));
        // Null is not left out, so the handler still runs for it.
        assertFalse(CncScans.squonkLeftOut(null));
    }

    @Test
    void onTheClientOnlyTheLocalPlayersHandlersRun() {
        ClientLevel client = new ClientLevel();
        ServerLevel server = new ServerLevel();
        assertTrue(CncScans.remotePlayerOnClient(client, player(false)));
        assertFalse(CncScans.remotePlayerOnClient(client, player(true)));
        assertFalse(CncScans.remotePlayerOnClient(server, player(false)));
        assertTrue(CncScans.sobbingOtherPlayer(client, player(false)));
        assertFalse(CncScans.sobbingOtherPlayer(client, player(true)));
        assertTrue(CncScans.squonkOnClient(client, player(true)));
        assertFalse(CncScans.squonkOnClient(server, player(true)));
        assertTrue(CncScans.knockOnClient(client));
        assertFalse(CncScans.knockOnClient(server));
    }

    @Test
    void onlyAServerPlayersServerIsAskedForAnAdvancement() {
        ServerPlayer player = new ServerPlayer() {
            @Override
            public Level m_9236_() {
                return new ServerLevel();
            }
        };
        player.f_8924_ = new MinecraftServer() {
        };
        // A server player whose server has no such advancement gets false; a non-server player is
        // not asked and gets true.
        assertFalse(CncScans.advancementLoaded(player, CncScans.WENDIGO_ADVANCEMENT));
        assertTrue(CncScans.advancementLoaded(player(false), CncScans.WENDIGO_ADVANCEMENT));
        assertNull(CncScans.metVariables(player), "no variables without the capability");
    }
}
