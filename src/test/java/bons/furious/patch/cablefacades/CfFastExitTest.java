/*
 * Checks CfFastExit, which answers Boolean.TRUE in place of a ThreadLocal guard's value when there
 * is no cable facade to handle. guardClient decides on the client side alone. guard looks in the
 * level's saved-data cache through DimensionDataStorageCacheAccessor. Saved is a ServerLevel whose
 * m_8895_ returns storage backed by the test's own cache map, so each case controls what is
 * loaded.
 */
package bons.furious.patch.cablefacades;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.mixin.cablefacades.DimensionDataStorageCacheAccessor;

import com.portingdeadmods.cable_facades.data.CableFacadeSavedData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.junit.jupiter.api.Test;

class CfFastExitTest {
    /** A server level whose data storage has the accessor the mixin gives it. */
    static final class Saved extends ServerLevel {
        final Map<String, SavedData> cache = new HashMap<>();
        final DimensionDataStorage storage = new Cached();

        final class Cached extends DimensionDataStorage implements DimensionDataStorageCacheAccessor {
            @Override
            public Map<String, SavedData> bons$cfCache() {
                return cache;
            }
        }

        @Override
        public DimensionDataStorage m_8895_() {
            return storage;
        }
    }

    /**
     * Its initial value is the answer expected whenever the guard is kept.
     */
    final ThreadLocal<String> local = ThreadLocal.withInitial(() -> "guarded");
    final BlockPos pos = new BlockPos(1, 2, 3);

    @Test
    void withNoFacadeOnTheClientTheHookSkipsItsGuard() {
        // With no facade at pos on the client, TRUE comes back in place of the guard's value.
        assertEquals(Boolean.TRUE, CfFastExit.guardClient(local, pos));
        CfFastExit.enabled = false;
        try {
            assertEquals("guarded", CfFastExit.guardClient(local, pos));
        } finally {
            CfFastExit.enabled = true;
        }
    }

    @Test
    void onTheServerOnlyLoadedEmptyFacadeDataSkipsTheGuard() {
        Saved level = new Saved();
        // With nothing under cable_facades_saved_data the guard is kept; once an empty
        // CableFacadeSavedData is loaded, the hook skips it.
        assertEquals("guarded", CfFastExit.guard(local, level, pos), "no facade data loaded yet");
        level.cache.put("cable_facades_saved_data", new CableFacadeSavedData());
        assertEquals(Boolean.TRUE, CfFastExit.guard(local, level, pos));
    }
}
