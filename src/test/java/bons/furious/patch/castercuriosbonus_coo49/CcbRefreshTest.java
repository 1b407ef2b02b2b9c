/*
 * Checks CcbRefresh, which picks the wearer a necklace refreshes and decides on which ticks each
 * wearer is due. wearer returns an entity that is on a server level or has no level, returns null
 * for a client wearer, and counts client cases in clientTicksEnded. due spreads wearers over the
 * interval by entity id plus tick count. counterFor answers Integer.MAX_VALUE or Integer.MIN_VALUE
 * according to whether the slot is due.
 */
package bons.furious.patch.castercuriosbonus_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.SlotContext;

class CcbRefreshTest {
    static SlotContext slot(net.minecraft.world.entity.LivingEntity wearer) {
        // Only the wearer in this SlotContext matters to these tests.
        return new SlotContext("curio", wearer, 0, false, true);
    }

    static class Wearer extends LivingEntity {
        final Level level;
        final int id;

        Wearer(Level level, int id, int tickCount) {
            this.level = level;
            this.id = id;
            // f_19797_ is set directly so each case chooses the tick count.
            this.f_19797_ = tickCount;
        }

        @Override
        public Level m_9236_() {
            return level;
        }

        @Override
        public int m_19879_() {
            return id;
        }
    }

    static Level level(boolean client) {
        return new Level(client) {
        };
    }

    @Test
    void theNecklaceRefreshesItsWearerOnTheServerOnly() {
        Wearer onServer = new Wearer(level(false), 1, 0), onClient = new Wearer(level(true), 2, 0),
                nowhere = new Wearer(null, 3, 0);
        long ended = CcbRefresh.clientTicksEnded;
        assertSame(onServer, CcbRefresh.wearer(onServer));
        // Only the client wearer is dropped and counted; a null entity gives null without
        // counting, so the counter rises by one.
        assertNull(CcbRefresh.wearer(onClient));
        assertSame(nowhere, CcbRefresh.wearer(nowhere));
        assertNull(CcbRefresh.wearer(null));
        assertEquals(ended + 1, CcbRefresh.clientTicksEnded);
        // With serverOnly off, the client wearer is returned too.
        CcbRefresh.serverOnly = false;
        try {
            assertSame(onClient, CcbRefresh.wearer(onClient));
        } finally {
            CcbRefresh.serverOnly = true;
        }
    }

    @Test
    void eachWearerIsDueOnItsOwnTickOfTheInterval() {
        // Id 7 at tick 13 sums to 20 and at tick 33 to 40, both multiples of 20; id 8 at tick 13
        // sums to 21 and is not due.
        assertTrue(CcbRefresh.due(slot(new Wearer(level(false), 7, 13)), 20));
        assertTrue(CcbRefresh.due(slot(new Wearer(level(false), 7, 33)), 20));
        assertFalse(CcbRefresh.due(slot(new Wearer(level(false), 8, 13)), 20));
        // 7 + (Integer.MAX_VALUE - 6) wraps to Integer.MIN_VALUE, which is even, so the wearer is
        // due at interval 2.
        assertTrue(CcbRefresh.due(slot(new Wearer(level(false), 7, Integer.MAX_VALUE - 6)), 2));
        // At interval 10, a due slot (3 + 7 = 10) gets Integer.MAX_VALUE and one not due (3 + 8 =
        // 11) gets Integer.MIN_VALUE.
        assertEquals(Integer.MAX_VALUE, CcbRefresh.counterFor(slot(new Wearer(level(false), 3, 7)), 10));
        assertEquals(Integer.MIN_VALUE, CcbRefresh.counterFor(slot(new Wearer(level(false), 3, 8)), 10));
    }

    @Test
    void aSlotWithoutWearerIsNeverDueNorCounted() {
        long answers = CcbRefresh.dueAnswers;
        // A null slot and a slot without a wearer are not due and leave dueAnswers unchanged.
        assertFalse(CcbRefresh.due(null, 20));
        assertFalse(CcbRefresh.due(slot(null), 20));
        assertEquals(answers, CcbRefresh.dueAnswers);
    }
}
