/*
 * Tests SacrificerSync, which keeps a Snapshot of the last sacrificer packet so that mixins can
 * leave out packets that would repeat it. capture fills a snapshot. valuesSame, slotsSame and same
 * compare new values, inventory slots and tags against it. shadowCheck and
 * SacrificerTickStats.shadow count disagreements in static SHADOW_MISMATCHES counters, which the
 * tests read as before-and-after deltas.
 */
package bons.furious.patch.sanguinenetworks_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.luna.sanguine_networks.block.entity.VSBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraftforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

class SacrificerSyncTest {
    static final BlockPos ALTAR = new BlockPos(1, 2, 3);

    /** The snapshot the packet mixins keep of the last packet sent. */
    static SacrificerSync.Snapshot sent(CompoundTag tag) {
        SacrificerSync.Snapshot snapshot = new SacrificerSync.Snapshot();
        // Every snapshot here holds the same values, 500, 1, 4, 1.5F, 10, 5, 100 and ALTAR, plus
        // the given tag.
        SacrificerSync.capture(snapshot, 500, 1, 4, 1.5F, 10, 5, 100, ALTAR, tag);
        return snapshot;
    }

    static CompoundTag inventory(int size) {
        CompoundTag inventory = new CompoundTag();
        // Builds a tag shaped as inventory holding Size and an empty Items list, which slotsSame
        // checks against the handler.
        inventory.m_128405_("Size", size);
        inventory.m_128365_("Items", new ListTag());
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("inventory", inventory);
        return tag;
    }

    /** What the dedup mixins (false) and the relevant-only mixins (true) ask before they leave a packet out. */
    @Test
    void aPacketIsLeftOutOnlyWhileTheSyncedValuesAreThoseLastSent() {
        SacrificerSync.Snapshot s = sent(null);
        // An equal but separate BlockPos still matches, so the position is compared by value.
        assertTrue(SacrificerSync.valuesSame(s, false, 500, 1, 4, 1.5F, 10, 5, 100, new BlockPos(1, 2, 3)));
        // Changing the first, sixth or second value, or passing a null position, each breaks the
        // match.
        assertFalse(SacrificerSync.valuesSame(s, false, 499, 1, 4, 1.5F, 10, 5, 100, ALTAR));
        assertFalse(SacrificerSync.valuesSame(s, false, 500, 1, 4, 1.5F, 10, 6, 100, ALTAR));
        assertFalse(SacrificerSync.valuesSame(s, false, 500, 2, 4, 1.5F, 10, 5, 100, ALTAR));
        assertFalse(SacrificerSync.valuesSame(s, false, 500, 1, 4, 1.5F, 10, 5, 100, null));
        // Relevant only: energy and running progress don't count; progress starting or stopping does.
        assertTrue(SacrificerSync.valuesSame(s, true, 1, 1, 4, 1.5F, 10, 7, 100, ALTAR));
        assertFalse(SacrificerSync.valuesSame(s, true, 1, 1, 4, 1.5F, 10, 0, 100, ALTAR));
    }

    @Test
    void slotsCountAsSentOnlyWhileTheSentInventoryMatchesAPlainBlockEntity() {
        VSBlockEntity sacrificer = new VSBlockEntity(null, BlockPos.f_121853_, null);
        ItemStackHandler slots = new ItemStackHandler(2);
        // An empty two-slot handler matches a sent inventory of Size 2 that has no items.
        assertTrue(SacrificerSync.slotsSame(sent(inventory(2)), sacrificer, null, slots));
        // A different size, no sent tag, a non-null third argument or an extra item entry each
        // make the slots count as unsent.
        assertFalse(SacrificerSync.slotsSame(sent(inventory(3)), sacrificer, null, slots));
        assertFalse(SacrificerSync.slotsSame(sent(null), sacrificer, null, slots));
        assertFalse(SacrificerSync.slotsSame(sent(inventory(2)), sacrificer, new Object(), slots));
        CompoundTag stray = inventory(2);
        stray.m_128469_("inventory").m_128437_("Items", 10).add(new CompoundTag());
        assertFalse(SacrificerSync.slotsSame(sent(stray), sacrificer, null, slots));
    }

    @Test
    void tagsCompareByContentAndFloatsByTheirBits() {
        CompoundTag a = inventory(2), b = inventory(2);
        assertTrue(SacrificerSync.same(a, b));
        b.m_128359_("extra", "x");
        assertFalse(SacrificerSync.same(a, b));
        // Floats and doubles compare by their bits, so NaN equals NaN while 0.0 and -0.0 differ,
        // unlike with the == operator.
        assertTrue(SacrificerSync.same(FloatTag.m_128566_(Float.NaN), FloatTag.m_128566_(Float.NaN)));
        assertFalse(SacrificerSync.same(DoubleTag.m_128500_(0.0), DoubleTag.m_128500_(-0.0)));

        long mismatches = SacrificerSync.SHADOW_MISMATCHES.get();
        // A matching pair adds nothing and a differing pair adds one, so the counter rises by
        // exactly one.
        SacrificerSync.shadowCheck("sanguinenetworks_sync_dedup", a, inventory(2));
        SacrificerSync.shadowCheck("sanguinenetworks_sync_dedup", a, b);
        assertEquals(mismatches + 1, SacrificerSync.SHADOW_MISMATCHES.get());
    }

    @Test
    void tickStatsShadowAnswersWhatTheModWorkedOutAndCountsADifference() {
        long mismatches = SacrificerTickStats.SHADOW_MISMATCHES.get();
        // shadow returns its last argument in both cases and counts a mismatch only when the last
        // two arguments differ.
        assertEquals(7, SacrificerTickStats.shadow("sanguinenetworks_tick_stats_reuse", 7, 7));
        assertEquals(9, SacrificerTickStats.shadow("sanguinenetworks_tick_stats_reuse", 7, 9));
        assertEquals(mismatches + 1, SacrificerTickStats.SHADOW_MISMATCHES.get());
    }
}
