/*
 * Checks the memo helpers the biomancy patch uses, and the plugin that decides whether the storage
 * mixin applies. levelKey caches one key per ResourceLocation object by running the given
 * Operation. remember, storage and forget keep one storage object per server.
 * BiomancyPlugin.shouldApplyMixin decides by the biomancy version in the loaded mod list. The
 * static switch SpatialMemo.enabled and the mod list are shared state, so each case restores them
 * in a finally block.
 */
package bons.furious.patch.biomancy_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.fml.loading.LoadingModList;

import org.junit.jupiter.api.Test;

class SpatialMemoTest {
    /**
     * Fully qualified names passed to shouldApplyMixin as target then mixin; the plugin is
     * expected to match on these strings.
     */
    static final String STORAGE_MIXIN = "bons.furious.mixin.biomancy_coo49.SpatialStorageMemoMixin";
    static final String TARGET = "com.github.elenterius.biomancy.world.spatial.SpatialShapeStorage";

    @Test
    void aDimensionsKeyIsComputedOnceAndReused() {
        AtomicInteger calls = new AtomicInteger();
        // Every real computation yields a new key, so the suffix counts calls: key1 after one,
        // key2 after two.
        Operation<String> fresh = args -> "key" + calls.incrementAndGet();
        ResourceLocation nether = new ResourceLocation("the_nether");

        assertEquals("key1", SpatialMemo.levelKey(nether, fresh));
        assertEquals("key1", SpatialMemo.levelKey(nether, fresh));
        // Kept by identity: an equal location made anew computes again.
        assertEquals("key2", SpatialMemo.levelKey(new ResourceLocation("the_nether"), fresh));
        // With the memo off every call goes through the Operation, so the counter reaches 3 even
        // for the location already cached.
        SpatialMemo.enabled = false;
        try {
            assertEquals("key3", SpatialMemo.levelKey(nether, fresh));
        } finally {
            SpatialMemo.enabled = true;
        }
    }

    @Test
    void theLastStorageServesTheLevelsOfItsServerUntilItIsClosed() {
        // The anonymous subclass gives each server an identity of its own; two levels built on the
        // same server share what is remembered.
        MinecraftServer server = new MinecraftServer() {
        };
        ServerLevel level = new ServerLevel(server), sameServer = new ServerLevel(server);
        Object storage = new Object();

        assertNull(SpatialMemo.storage(level));
        SpatialMemo.remember(level, storage);
        assertSame(storage, SpatialMemo.storage(sameServer));
        assertNull(SpatialMemo.storage(new ServerLevel(new MinecraftServer() {
        })), "another server's level");

        // forget matches the storage object itself: an unrelated object leaves the entry in place,
        // and only the remembered one clears it.
        SpatialMemo.forget(new Object());
        assertSame(storage, SpatialMemo.storage(level));
        SpatialMemo.forget(storage);
        assertNull(SpatialMemo.storage(level));
    }

    @Test
    void theStorageMixinAppliesOnlyToA28Build() {
        BiomancyPlugin plugin = new BiomancyPlugin();
        // onLoad receives the mixin package before any shouldApplyMixin call.
        plugin.onLoad("bons.furious.mixin.biomancy_coo49");
        try {
            // Entries take the form modid@version; the 2.8.17 build is accepted, while 3.1.0 and a
            // list without biomancy are refused.
            LoadingModList.standIn(List.of("minecraft", "biomancy@2.8.17"));
            assertTrue(plugin.shouldApplyMixin(TARGET, STORAGE_MIXIN));
            LoadingModList.standIn(List.of("minecraft", "biomancy@3.1.0"));
            assertFalse(plugin.shouldApplyMixin(TARGET, STORAGE_MIXIN));
            LoadingModList.standIn(List.of("minecraft"));
            assertFalse(plugin.shouldApplyMixin(TARGET, STORAGE_MIXIN));
        } finally {
            // Resets the mod list to null so later tests see none of these entries.
            LoadingModList.standIn(null);
        }
    }
}
