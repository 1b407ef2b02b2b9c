package bons.furious.patch.corpse_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.maxhenkel.corpse.Main;
import de.maxhenkel.corpse.corelib.death.Death;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class CorpseTest {
    /** A level of its own server. */
    static ServerLevel level() {
        MinecraftServer server = new MinecraftServer() {
        };
        return new ServerLevel() {
            @Override
            public MinecraftServer m_7654_() {
                return server;
            }
        };
    }

    @Test
    void aCorpseIsEmptyOnlyWhileEveryStoredListHoldsOnlyEmptyStacks() {
        Death death = new Death();
        death.getMainInventory().add(new ItemStack());
        assertTrue(CorpseScans.mainEmpty(death));
        assertTrue(CorpseScans.additionalEmpty(death));
        death.getOffHandInventory().add(new ItemStack(new Item()));
        death.getAdditionalItems().add(new ItemStack(new Item()));
        assertFalse(CorpseScans.mainEmpty(death));
        assertFalse(CorpseScans.additionalEmpty(death));
    }

    @Test
    void aServerSweepsAtMostOncePerIntervalUnlessDeathsNeverExpire() {
        ServerLevel level = level(), other = level();
        Main.SERVER_CONFIG.maxDeathAge.set(30);
        try {
            assertFalse(CorpseSweeps.dropByInterval(level));
            assertTrue(CorpseSweeps.dropByInterval(level));
            assertFalse(CorpseSweeps.dropByInterval(other), "another server has its own interval");
            Main.SERVER_CONFIG.maxDeathAge.set(-1);
            assertFalse(CorpseSweeps.dropByInterval(level));
        } finally {
            Main.SERVER_CONFIG.maxDeathAge.set(-1);
        }
    }

    @Test
    void sweepsRunOnTheOneWorkerAndAWaitingDuplicateIsDropped() throws Exception {
        ServerLevel level = level();
        long before = CorpseSweeps.queued + CorpseSweeps.droppedQueued;
        CorpseSweeps.submit(level, 60_000L);
        CorpseSweeps.submit(level, 60_000L);
        assertEquals(before + 2, CorpseSweeps.queued + CorpseSweeps.droppedQueued);
        for (int i = 0; i < 1000 && CorpseSweeps.busy(); i++) Thread.sleep(10);
        assertFalse(CorpseSweeps.busy());
    }
}
