/*
 * Tests SomakeUuids.uuid, which caches the UUID a wrapped operation makes for each key and counts
 * hits. Also tests SomakeConnections.level, which gives the connection tick no level for
 * server-side entities that carry no connection tag. Both have an enabled switch, turned off
 * inside try and restored in finally.
 */
package bons.furious.patch.somakespells_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class SomakeTest {
    @Test
    void aBalanceIdIsComputedOncePerKey() {
        AtomicInteger computed = new AtomicInteger();
        // Counts real computations; the id is name-based on the key's text, so equal keys give
        // equal ids.
        Operation<UUID> uuid = args -> {
            computed.incrementAndGet();
            return UUID.nameUUIDFromBytes(String.valueOf(args[0]).getBytes());
        };
        long hits = SomakeUuids.hits;
        UUID first = SomakeUuids.uuid("somake:balance_test", uuid);
        // The repeat lookup returns the cached instance and counts one hit.
        assertSame(first, SomakeUuids.uuid("somake:balance_test", uuid));
        assertEquals(1, computed.get());
        assertEquals(hits + 1, SomakeUuids.hits);
        // A null key is computed, not cached: the count goes to 2 here and to 3 with the switch
        // off.
        SomakeUuids.uuid(null, uuid);
        SomakeUuids.enabled = false;
        try {
            assertEquals(first, SomakeUuids.uuid("somake:balance_test", uuid));
        } finally {
            SomakeUuids.enabled = true;
        }
        assertEquals(3, computed.get());
    }

    @Test
    void theConnectionTickGetsNoLevelForEntitiesWithoutConnectionTags() {
        ServerLevel server = new ServerLevel();
        Operation<Level> level = args -> server;
        LivingEntity plain = new LivingEntity() {
        };
        long skipped = SomakeConnections.skipped;
        // An untagged entity on a server level gets null and counts one skip.
        assertNull(SomakeConnections.level(plain, level));
        assertEquals(skipped + 1, SomakeConnections.skipped);
        plain.getPersistentData().m_128359_(SomakeConnections.PENDING, "target");
        // PENDING alone does not keep the level for a plain LivingEntity, but it does for a
        // ServerPlayer; LINK is enough for any LivingEntity.
        assertNull(SomakeConnections.level(plain, level));
        ServerPlayer caster = new ServerPlayer();
        caster.getPersistentData().m_128359_(SomakeConnections.PENDING, "target");
        assertSame(server, SomakeConnections.level(caster, level));
        LivingEntity linked = new LivingEntity() {
        };
        linked.getPersistentData().m_128359_(SomakeConnections.LINK, "other");
        assertSame(server, SomakeConnections.level(linked, level));
    }

    @Test
    void clientLevelsAndTheSwitchedOffCheckKeepTheLevel() {
        Level client = new Level(true) {
        };
        LivingEntity plain = new LivingEntity() {
        };
        // A client level is returned even for an untagged entity.
        assertSame(client, SomakeConnections.level(plain, args -> client));
        ServerLevel server = new ServerLevel();
        SomakeConnections.enabled = false;
        try {
            // Switched off, the server level passes through for the untagged entity.
            assertSame(server, SomakeConnections.level(plain, args -> server));
        } finally {
            SomakeConnections.enabled = true;
        }
    }
}
