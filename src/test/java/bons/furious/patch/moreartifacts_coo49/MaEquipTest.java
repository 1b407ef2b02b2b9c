/*
 * Exercises the MaTickEnd and MaEquipState hooks: a tick filter that lets only the END phase of a
 * player tick through, a replacement for the stock iterator over equipped items, and the
 * flattening of a Curios inventory into the items worn. Each switchable hook is turned off inside
 * try/finally and switched back on afterwards, because its enabled flag is static and shared by
 * every test in the run.
 */
package bons.furious.patch.moreartifacts_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.common.capability.CurioInventoryCapability.CurioInventoryWrapper;
import top.theillusivec4.curios.common.inventory.CurioStacksHandler;

class MaEquipTest {
    @Test
    void thePlayersEquipCheckRunsAtTheEndOfItsTickOnly() {
        Player player = new Player() {
        };
        // skip answers true for START, so the check is skipped there, and false for END, where it
        // runs.
        assertTrue(MaTickEnd.skip(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player)));
        assertFalse(MaTickEnd.skip(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player)));
        // With the flag off, skip never filters, so even a START tick goes through; the finally
        // restores the shared flag for later tests.
        MaTickEnd.enabled = false;
        try {
            assertFalse(MaTickEnd.skip(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player)));
        } finally {
            MaTickEnd.enabled = true;
        }
    }

    @Test
    void aPlayerWithoutCuriosWearsNothingAndOtherCasesKeepTheStockWalk() {
        Iterator<Object> adverts = List.<Object>of(new Item(), new Item()).iterator();
        // A player whose getCapability is not overridden has no Curios inventory, so items returns
        // an empty iterator instead of the one passed in, and the next assertion shows the passed
        // iterator was not advanced.
        assertFalse(MaEquipState.items(adverts, new Player() {
        }).hasNext());
        assertTrue(adverts.hasNext());
        Iterator<Object> snapshot = List.<Object>of(new Item()).iterator();
        // A null player gets the incoming iterator back; assertSame demands the very same object,
        // not a copy.
        assertSame(snapshot, MaEquipState.items(snapshot, null));
        // the presence layer is not armed here, so Curios' own inventory keeps the stock pass
        assertSame(snapshot, MaEquipState.items(snapshot, new Player() {
            @Override
            public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(
                    net.minecraftforge.common.capabilities.Capability<T> cap, net.minecraft.core.Direction side) {
                return net.minecraftforge.common.util.LazyOptional.of(() -> new CurioInventoryWrapper(null)).cast();
            }
        }));
    }

    @Test
    void wornItemsAreEveryFilledSlotInOrder() {
        // Two distinct items, so the order of the result can be checked.
        Item ring = new Item(), charm = new Item();
        CurioInventoryWrapper inventory = new CurioInventoryWrapper(null);
        Map<String, ICurioStacksHandler> curios = inventory.getCurios();
        // The expected order ring, then charm, relies on getCurios iterating its handlers in the
        // order they were put.
        curios.put("ring", new CurioStacksHandler(2));
        curios.put("charm", new CurioStacksHandler(1));
        curios.get("ring").getStacks().setStackInSlot(1, new ItemStack(ring));
        curios.get("charm").getStacks().setStackInSlot(0, new ItemStack(charm));
        // Only slot 1 of ring and slot 0 of charm hold stacks, so worn yields exactly those two
        // items and skips the empty slot 0 of ring; an inventory with no handlers gives a
        // zero-length array rather than null.
        assertEquals(List.of(ring, charm), List.of(MaEquipState.worn(inventory)));
        assertEquals(0, MaEquipState.worn(new CurioInventoryWrapper(null)).length);
    }
}
