/*
 * Tests FakeMenuRelease, which records anvil and grindstone menus when they are created and
 * releases those whose owner is no longer the current player. The owner is the player of the
 * menu's first player-inventory slot. Each release is counted in RELEASED_ANVIL or
 * RELEASED_GRINDSTONE. The counters are static and shared, so each test reads them first and
 * checks only the difference.
 */
package bons.furious.patch.jei_fake_menus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;

class FakeMenuReleaseTest {
    final LocalPlayer first = new LocalPlayer(), second = new LocalPlayer();

    /**
     * Adds a slot over the player's inventory, which is what ownerOf reads to find the owner.
     */
    static <M extends net.minecraft.world.inventory.AbstractContainerMenu> M heldBy(M menu, LocalPlayer player) {
        menu.f_38839_.add(new Slot(new Inventory(player), 0, 0, 0));
        return menu;
    }

    @Test
    void aPlayerChangeReleasesTheMenusOfTheOldPlayerOnce() {
        long anvils = FakeMenuRelease.RELEASED_ANVIL.get(), grindstones = FakeMenuRelease.RELEASED_GRINDSTONE.get();
        FakeMenuRelease.anvilCreated(heldBy(new AnvilMenu(), first));
        FakeMenuRelease.grindstoneCreated(heldBy(new GrindstoneMenu(), first));

        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone(first, second));
        // The repeated change finds the old player's menus already released, so each counter rises
        // by exactly one.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone(first, second));
        assertEquals(anvils + 1, FakeMenuRelease.RELEASED_ANVIL.get());
        assertEquals(grindstones + 1, FakeMenuRelease.RELEASED_GRINDSTONE.get());
    }

    @Test
    void theOwnersMenuIsKeptUntilLogout() {
        long anvils = FakeMenuRelease.RELEASED_ANVIL.get();
        FakeMenuRelease.anvilCreated(heldBy(new AnvilMenu(), second));
        // second is the new player, so its menu is kept across the change.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone(first, second));
        assertEquals(anvils, FakeMenuRelease.RELEASED_ANVIL.get());

        // Logout releases the menu that the player change kept.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertEquals(anvils + 1, FakeMenuRelease.RELEASED_ANVIL.get());
    }

    @Test
    void switchedOffTheMenuStays() {
        long anvils = FakeMenuRelease.RELEASED_ANVIL.get();
        FakeMenuRelease.anvilEnabled = false;
        try {
            FakeMenuRelease.anvilCreated(heldBy(new AnvilMenu(), first));
            // Called directly with a null new player while anvil releases are off, so nothing is
            // counted.
            FakeMenuRelease.playerChanged(null);
            assertEquals(anvils, FakeMenuRelease.RELEASED_ANVIL.get());
        } finally {
            FakeMenuRelease.anvilEnabled = true;
        }
        // Once switched back on, the same call releases one anvil menu.
        FakeMenuRelease.playerChanged(null);
        assertEquals(anvils + 1, FakeMenuRelease.RELEASED_ANVIL.get());
    }

    @Test
    void theFirstPlayerSlotNamesTheOwner() {
        // A menu with no slots has no owner, and with two player slots the first decides.
        assertNull(FakeMenuRelease.ownerOf(new AnvilMenu()));
        assertSame(first, FakeMenuRelease.ownerOf(heldBy(heldBy(new AnvilMenu(), first), second)));
    }
}
