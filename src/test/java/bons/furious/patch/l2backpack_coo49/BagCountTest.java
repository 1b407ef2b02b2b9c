/*
 * Tests `BagCount`, which counts a bag's used slots from the stack's stored "Items" list. Each
 * test builds a stack whose "BlockEntityTag" holds a list of Slot/id/Count entries. A static block
 * registers one item so that some ids resolve. The tests check which entries are counted under a
 * given slot total, that a stack without the list reads as empty and is left without a tag, and
 * which bag classes this path accepts.
 */
package bons.furious.patch.l2backpack_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.xkmc.l2backpack.content.bag.AbstractBag;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class BagCountTest {
    /**
     * Keeps AbstractBag's own `getContent`, unlike `OwnBag`, which overrides it and so is expected
     * to be refused by `plain`.
     */
    static final class Bag extends AbstractBag {
    }

    static final class OwnBag extends AbstractBag {
        @Override
        public NonNullList<ItemStack> getContent(ItemStack stack) {
            return NonNullList.m_122779_();
        }
    }

    static {
        // Runs once per class so that "bagtest:rock" resolves. "bagtest:unknown" is never
        // registered.
        Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation("bagtest", "rock"), new Item());
    }

    /**
     * Slot and Count are written as bytes, so a slot of 200 is stored as the byte -56.
     */
    static CompoundTag entry(int slot, String id, int count) {
        CompoundTag tag = new CompoundTag();
        tag.m_128344_("Slot", (byte) slot);
        tag.m_128359_("id", id);
        tag.m_128344_("Count", (byte) count);
        return tag;
    }

    static ItemStack bag(CompoundTag... entries) {
        ListTag items = new ListTag();
        items.addAll(List.of(entries));
        CompoundTag box = new CompoundTag();
        box.m_128365_("Items", items);
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("BlockEntityTag", box);
        ItemStack stack = new ItemStack(new Bag());
        stack.m_41751_(tag);
        return stack;
    }

    @Test
    void usedSlotsAreCountedFromTheStoredList() {
        // The expected counts fit only if slots 0, 26, 27 and 200 are counted. Slot 1 drops out,
        // since a second entry for it is air. Slots 2, 3 and 4 drop out for an unregistered id, a
        // count of 0 and a malformed id. So 27 slots give 2 (0 and 26), and 256 add 27 and 200,
        // which means slot 200's byte -56 is read back as unsigned.
        ItemStack stack = bag(entry(0, "bagtest:rock", 1), entry(1, "bagtest:rock", 5), entry(1, "minecraft:air", 1),
                entry(2, "bagtest:unknown", 1), entry(3, "bagtest:rock", 0), entry(4, "Bad Id", 1),
                entry(26, "bagtest:rock", 1), entry(27, "bagtest:rock", 1), entry(200, "bagtest:rock", 1));
        assertEquals(2, BagCount.count(27, stack));
        assertEquals(4, BagCount.count(256, stack));
    }

    @Test
    void aBagWithoutAStoredListHasNoneAndIsLeftUntouched() {
        ItemStack stack = new ItemStack(new Bag());
        // With no stored list the count is 0, and `m_41783_` stays null, so counting never creates
        // a tag on the stack.
        assertEquals(0, BagCount.count(27, stack));
        assertNull(stack.m_41783_());
        // A total of 0 or 4097 (64 * 64 + 1) yields UNKNOWN even for an empty bag.
        assertEquals(BagCount.UNKNOWN, BagCount.count(0, stack));
        assertEquals(BagCount.UNKNOWN, BagCount.count(64 * 64 + 1, stack));
    }

    @Test
    void onlyBagsWithTheBaseContentAreCountedHere() {
        assertTrue(BagCount.plain(Bag.class));
        assertFalse(BagCount.plain(OwnBag.class));
        // Asked again for `Bag`, `plain` gives the same answer.
        assertTrue(BagCount.plain(Bag.class));
        // One non-empty stack and one empty stack count as 1; a total of 3 above the list's length
        // does not matter.
        assertEquals(1, BagCount.shadow(3, List.of(new ItemStack(new Item()), new ItemStack())));
    }
}
