/*
 * Tests ListenerIndex.enter and exit, which are called in matching pairs: each enter returns the
 * context it found, and passing that value to exit puts it back. The outermost enter finds none
 * and returns null, while a nested enter returns the context the outer enter set up.
 */
package bons.furious.patch.vanilla_inventory_index;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class ListenerIndexTest {
    @Test
    void eachExitRestoresTheContextItsEnterFound() {
        PlayerAdvancements advancements = new PlayerAdvancements();
        Object outer = ListenerIndex.enter(this, advancements, new ItemStack());
        assertNull(outer);
        Object inner = ListenerIndex.enter(this, advancements, new ItemStack());
        assertNotNull(inner);
        // Exiting inner makes the outer enter's context current again, so a fresh nested enter
        // finds that same object.
        ListenerIndex.exit(inner);
        Object again = ListenerIndex.enter(this, advancements, new ItemStack());
        assertSame(inner, again);
        ListenerIndex.exit(again);
        ListenerIndex.exit(outer);
        // Once the outer exit restores null, the next enter is outermost again, and exit(null)
        // closes it.
        Object none = ListenerIndex.enter(this, advancements, new ItemStack());
        assertNull(none);
        ListenerIndex.exit(none);
    }
}
