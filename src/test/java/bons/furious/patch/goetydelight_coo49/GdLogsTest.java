/*
 * Exercises GdLogs, which keeps the scanned log list per caller while the logs tag's contents list
 * stays the same object, and an isLog check that asks an item for the logs tag instead of running
 * the stack-based operation. LogsTag puts a controllable tag into GdLogs' private logsTag field
 * through reflection. Replacing its contents list makes the tag look rebuilt. The static switches
 * memo and lean are flipped and restored in finally.
 */
package bons.furious.patch.goetydelight_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.mixin.goetydelight_coo49.GdNamedContentsAccessor;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.HolderSet;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TagsUpdatedEvent;

import org.junit.jupiter.api.Test;

class GdLogsTest {
    /** The logs tag as the accessor mixin leaves it. */
    static final class LogsTag extends HolderSet.Named<Item> implements GdNamedContentsAccessor {
        /**
         * Assigning a new list object here is how the test makes the kept lists go stale.
         */
        List<?> contents = new ArrayList<>();

        LogsTag() {
            super(null, ItemTags.f_13182_);
        }

        @Override
        public List<?> bons$goetydelightLogContents() {
            return contents;
        }
    }

    @Test
    void theLogListIsKeptPerCallerUntilTheTagIsRebuiltOrReloaded() throws Exception {
        AtomicInteger scans = new AtomicInteger();
        // Each scan returns a fresh list, so assertSame below can only pass if a list was kept.
        Operation<List> scan = args -> {
            scans.incrementAndGet();
            return new ArrayList<>();
        };
        // Without the logs tag nothing is kept.
        GdLogs.logs(GdLogs.RECRAFT, scan);
        GdLogs.logs(GdLogs.RECRAFT, scan);
        assertEquals(2, scans.get());

        LogsTag tag = new LogsTag();
        // logsTag is private, so reflection is the only way to install the tag; two scans have run
        // so far.
        Field logsTag = GdLogs.class.getDeclaredField("logsTag");
        logsTag.setAccessible(true);
        logsTag.set(null, tag);
        // The first call with the tag scans (3), and the repeat returns that very list without
        // scanning.
        List first = GdLogs.logs(GdLogs.RECRAFT, scan);
        assertSame(first, GdLogs.logs(GdLogs.RECRAFT, scan));
        assertEquals(3, scans.get());
        // DISPLAY is a separate key from RECRAFT, so it scans on its own (4).
        GdLogs.logs(GdLogs.DISPLAY, scan);
        assertEquals(4, scans.get(), "each caller keeps its own list");

        // Trace to 7: the new contents list forces a rescan (5), the TagsUpdatedEvent posted on
        // the Forge bus forces another (6), and with memo off the call scans again (7).
        tag.contents = new ArrayList<>();
        GdLogs.logs(GdLogs.RECRAFT, scan);
        MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent());
        GdLogs.logs(GdLogs.RECRAFT, scan);
        GdLogs.memo = false;
        try {
            GdLogs.logs(GdLogs.RECRAFT, scan);
        } finally {
            GdLogs.memo = true;
        }
        assertEquals(7, scans.get());
    }

    @Test
    void plainItemsAreAskedForTheLogsTagWithoutAStack() {
        // Only log is given the logs tag key through m_205769_; stone has no tags at all.
        Item log = new Item(), stone = new Item();
        log.m_204114_().m_205769_(List.of(ItemTags.f_13182_));
        // This operation throws, so any fall back to the stack test fails the test outright.
        Operation<Boolean> stackTest = args -> {
            throw new AssertionError("the stack-based test ran");
        };
        assertTrue(GdLogs.isLog(log, stackTest));
        assertFalse(GdLogs.isLog(stone, stackTest));
    }

    @Test
    void itemsThatShapeTheirStacksTakeTheStockTest() {
        // Overriding m_7968_ sends the item to the stock stack test rather than the tag check.
        Item odd = new Item() {
            @Override
            public ItemStack m_7968_() {
                return ItemStack.f_41583_;
            }
        };
        AtomicInteger stock = new AtomicInteger();
        Operation<Boolean> stackTest = args -> stock.incrementAndGet() > 0;
        assertTrue(GdLogs.isLog(odd, stackTest));
        // A null item also takes the stock test, and with lean off even a plain Item does, which
        // makes three stock calls in all.
        assertTrue(GdLogs.isLog(null, stackTest));
        GdLogs.lean = false;
        try {
            GdLogs.isLog(new Item(), stackTest);
        } finally {
            GdLogs.lean = true;
        }
        assertEquals(3, stock.get());
    }
}
