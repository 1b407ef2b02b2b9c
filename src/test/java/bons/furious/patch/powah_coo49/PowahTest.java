/*
 * Tests several Powah hooks. PowahContainerCharge fills energy items in a container, and
 * PowahContainerIdle finds the idle mixin by a marker method. PowahItemWrites rewrites an item's
 * energy tag only for a new value. It also covers the idle checks of PowahEnergyPush and
 * PowahPlayerCharge.
 */
package bons.furious.patch.powah_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.Direction;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import org.junit.jupiter.api.Test;
import owmii.powah.lib.logistics.energy.Energy;

class PowahTest {
    /** An item whose stacks take up to {@code room} energy, noting each offer. */
    private static ItemStack battery(int room, List<Integer> offers) {
        Item item = new Item() {
            @Override
            public ICapabilityProvider initCapabilities(ItemStack stack, CompoundTag nbt) {
                IEnergyStorage store = (max, simulate) -> {
                    offers.add(max);
                    return Math.min(max, room);
                };
                return new ICapabilityProvider() {
                    @Override
                    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
                        return cap == ForgeCapabilities.ENERGY ? LazyOptional.of(() -> store).cast() : LazyOptional.empty();
                    }
                };
            }
        };
        return new ItemStack(item);
    }

    /**
     * A container backed by a fixed array; changed counts calls to m_6596_.
     */
    private static final class Slots implements Container {
        final ItemStack[] stacks;
        int changed;

        Slots(ItemStack... stacks) {
            this.stacks = stacks;
        }

        @Override
        public ItemStack m_8020_(int slot) {
            return stacks[slot];
        }

        @Override
        public int m_6643_() {
            return stacks.length;
        }

        @Override
        public void m_6596_() {
            changed++;
        }
    }

    @Test
    void theHopperChargesTheStacksInSlotOrderUpToItsLimit() {
        List<Integer> offers = new ArrayList<>();
        // The slots hold a battery with room 10, an empty stack, an item with no energy capability
        // and a battery with room 100.
        Slots slots = new Slots(battery(10, offers), ItemStack.f_41583_, new ItemStack(new Item()), battery(100, offers));
        // The first battery is offered 10 and takes it. The two stacks without a capability are
        // passed over. The last battery is offered only the 5 left of the 15 total.
        assertEquals(15, PowahContainerCharge.charge(slots, 10, 15, false));
        assertEquals(List.of(10, 5), offers);
        // The container is marked changed once for the whole pass, not once per stack.
        assertEquals(1, slots.changed);
    }

    @Test
    void anIdlePassMarksTheContainerChangedOnlyWhenSomethingWasTaken() {
        Slots full = new Slots(battery(0, new ArrayList<>()));
        // With the last argument true and nothing taken, the container is left unmarked; with it
        // false, the container is marked even though nothing was taken.
        assertEquals(0, PowahContainerCharge.charge(full, 10, 100, true));
        assertEquals(0, full.changed);
        assertEquals(0, PowahContainerCharge.charge(full, 10, 100, false));
        assertEquals(1, full.changed);
    }

    @Test
    void theIdleMixinIsFoundByItsMarkerMethod() {
        PowahContainerIdle.forget();
        try {
            // Marked declares the private static marker method, so it counts as active; Object
            // does not.
            assertTrue(PowahContainerIdle.active(Marked.class));
            // The answer is cleared before the next probe and again at the end, so one probe's
            // result does not carry into the next or into other tests.
            PowahContainerIdle.forget();
            assertFalse(PowahContainerIdle.active(Object.class));
        } finally {
            PowahContainerIdle.forget();
        }
    }

    static final class Marked {
        private static boolean bons$powahContainerIdleMarker() {
            return true;
        }
    }

    @Test
    void anItemsEnergyTagIsWrittenOnlyWithANewValue() {
        Energy.Item store = new Energy.Item(500);
        CompoundTag tag = new CompoundTag();
        // The first write puts a LongTag holding 500 under KEY.
        assertTrue(PowahItemWrites.write(store, tag, false, false));
        LongTag written = (LongTag) tag.m_128423_(PowahItemWrites.KEY);
        assertEquals(500, written.m_7046_());
        assertTrue(PowahItemWrites.write(store, tag, false, false));
        // Writing the same value again leaves the existing tag object in place.
        assertSame(written, tag.m_128423_(PowahItemWrites.KEY));
        assertTrue(PowahItemWrites.write(new Energy.Item(7), tag, false, false));
        assertEquals(7, ((LongTag) tag.m_128423_(PowahItemWrites.KEY)).m_7046_());
    }

    @Test
    void simulatedSyncedAndSubclassWritesAreLeftToPowah() {
        CompoundTag tag = new CompoundTag();
        // A simulated write, the other flag set, an Item subclass and a null tag each return false
        // and write nothing.
        assertFalse(PowahItemWrites.write(new Energy.Item(1), tag, true, false));
        assertFalse(PowahItemWrites.write(new Energy.Item(1), tag, false, true));
        assertFalse(PowahItemWrites.write(new Energy.Item(1) {}, tag, false, false));
        assertFalse(PowahItemWrites.write(new Energy.Item(1), null, false, false));
        assertEquals(null, tag.m_128423_(PowahItemWrites.KEY));
    }

    @Test
    void emptyBlocksAndChargersStandIdle() {
        // A block with nothing stored stands idle.
        assertTrue(PowahEnergyPush.idle(0));
        assertFalse(PowahEnergyPush.idle(1));
        // The player charger stands idle when its second argument is 0, whatever the first.
        assertTrue(PowahPlayerCharge.idle(1000, 0));
        assertFalse(PowahPlayerCharge.idle(1000, 5));
    }
}
