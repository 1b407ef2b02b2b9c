/*
 * Tests HiddenMenuSyncMixin's cancellable callback on a menu's broadcast. A menu marked through
 * bons$jeiSimulationMenu whose listener list is empty has its broadcast cancelled, and the skip is
 * counted in SKIPPED. Unmarked menus, observed menus and menus while switched off broadcast as
 * usual.
 */
package bons.furious.patch.jei_startup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.mixin.jei_startup.HiddenMenuSyncMixin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.inventory.ContainerListener;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class HiddenMenuSyncTest {
    static final class Menu extends HiddenMenuSyncMixin {
    }

    final List<ContainerListener> listeners = new ArrayList<>();

    Menu menu() throws Exception {
        Menu menu = new Menu();
        // The listener field is replaced with the test's own list, so adding to listeners gives
        // the menu an observer.
        Field field = HiddenMenuSyncMixin.class.getDeclaredField("f_38848_");
        field.setAccessible(true);
        field.set(menu, listeners);
        return menu;
    }

    static boolean skipped(Menu menu) throws Exception {
        Method sync = HiddenMenuSyncMixin.class.getDeclaredMethod("bons$unobservedSync", CallbackInfo.class);
        sync.setAccessible(true);
        // The callback is cancellable, and its cancelled state is how a skipped broadcast shows.
        CallbackInfo info = new CallbackInfo("m_38946_", true);
        sync.invoke(menu, info);
        return info.isCancelled();
    }

    @Test
    void aMarkedMenuWithoutObserversSkipsItsBroadcast() throws Exception {
        Menu menu = menu();
        menu.bons$jeiSimulationMenu();
        // SKIPPED is shared by all tests, so only the rise of one is checked.
        long before = HiddenMenuSync.SKIPPED.sum();
        assertTrue(skipped(menu));
        assertEquals(before + 1, HiddenMenuSync.SKIPPED.sum());
    }

    @Test
    void unmarkedObservedOrSwitchedOffMenusBroadcast() throws Exception {
        assertFalse(skipped(menu()));
        Menu menu = menu();
        menu.bons$jeiSimulationMenu();
        HiddenMenuSync.enabled = false;
        try {
            assertFalse(skipped(menu));
        } finally {
            HiddenMenuSync.enabled = true;
        }
        // With one listener present, the menu is observed and broadcasts even though it is marked.
        listeners.add(new ContainerListener() {
        });
        assertFalse(skipped(menu));
    }
}
