/*
 * Tests two client gates for Legendary Spellbooks. `driftSearch` skips the entity search when the
 * level's class counts show nothing tracked for IMAGIC. It searches as normal for a level without
 * counts, for a null level, or once such a count is nonzero. `localOnly` passes only the client's
 * own player unless switched off. The class-level setup sets the counted namespaces before any
 * test, and the teardown clears them.
 */
package bons.furious.patch.legendaryspellbooks_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.TestSupport;
import bons.furious.patch.crittersandcompanions_c2.EntityClassCounts;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LsDriftClientTest {
    /** A client level with the counts the count layer's level mixin gives it. */
    static final class CountedClientLevel extends ClientLevel implements EntityClassCounts.CountedLevel {
        /**
         * Each level owns its own storage, and its counts start at zero.
         */
        private final EntityClassCounts.Storage storage = new EntityClassCounts.Storage();

        @Override
        public EntityClassCounts.Storage bons$classCountStorage() {
            return storage;
        }
    }

    /** The layer counts the drift classes with Legendary Spellbooks loaded (the group's entity_classes.json). */
    @BeforeAll
    static void loaded() throws Exception {
        TestSupport.countEntityClassesWith(List.of("minecraft", "legendary_spellbooks"));
    }

    @AfterAll
    static void unloaded() throws Exception {
        TestSupport.countEntityClassesWith(null);
    }

    @Test
    void theDriftSweepSearchesNothingWhileNothingCanDrift() {
        AtomicInteger searches = new AtomicInteger();
        // Counts every search it runs and always finds nothing.
        Operation<List> search = args -> {
            searches.incrementAndGet();
            return List.of();
        };
        AABB box = new AABB(0, 0, 0, 4, 4, 4);
        CountedClientLevel level = new CountedClientLevel();
        // With all counts at zero the search is skipped; the result is empty and `searches` stays
        // 0.
        assertTrue(LsDriftClient.driftSearch(level, null, box, e -> true, search).isEmpty());
        assertEquals(0, searches.get());

        LsDriftClient.driftSearch(new ClientLevel(), null, box, e -> true, search);
        assertEquals(1, searches.get(), "a level the layer does not count is searched");
        LsDriftClient.driftSearch(null, null, box, e -> true, search);
        assertEquals(2, searches.get(), "no level: searched");
        // Setting IMAGIC's tracked slot to 1 in the storage array makes the next call search.
        level.bons$classCountStorage().bons$classCounts()[EntityClassCounts.trackedIndex(LsDriftClient.IMAGIC)] = 1;
        LsDriftClient.driftSearch(level, null, box, e -> true, search);
        assertEquals(3, searches.get(), "a magic entity may drift");
    }

    @Test
    void theDriftSweepRunsForTheLocalPlayerOnly() {
        Minecraft minecraft = new Minecraft();
        LocalPlayer local = new LocalPlayer(), other = new LocalPlayer();
        // The client's player field is set so that `local` is the one player `localOnly` accepts.
        minecraft.f_91074_ = local;
        assertSame(local, LsDriftClient.localOnly(local));
        assertNull(LsDriftClient.localOnly(other));
        // Another player or null yields null.
        assertNull(LsDriftClient.localOnly(null));
        LsDriftClient.localEnabled = false;
        try {
            // Switched off, any player passes through unchanged.
            assertSame(other, LsDriftClient.localOnly(other));
        } finally {
            LsDriftClient.localEnabled = true;
        }
    }
}
