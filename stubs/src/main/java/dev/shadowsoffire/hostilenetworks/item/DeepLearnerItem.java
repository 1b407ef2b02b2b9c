// Stand-in for Hostile Neural Networks' dev.shadowsoffire.hostilenetworks.item.DeepLearnerItem, written from this mod's calls.
package dev.shadowsoffire.hostilenetworks.item;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;

/** A deep learner's four model slots; the stand-in keeps the saved slots per learner stack. */
public class DeepLearnerItem extends Item {
    private static final Map<ItemStack, ItemStackHandler> SAVED = new WeakHashMap<>();

    /** A copy of the learner's saved slots. */
    public static ItemStackHandler getItemHandler(ItemStack stack) {
        ItemStackHandler copy = new ItemStackHandler(4);
        ItemStackHandler saved;
        synchronized (SAVED) {
            saved = SAVED.get(stack);
        }
        for (int i = 0; saved != null && i < 4; i++) {
            // Slots share the saved stack objects, unlike the library, which reads fresh stacks
            // from the learner's tag.
            copy.setStackInSlot(i, saved.getStackInSlot(i));
        }
        return copy;
    }

    public static void saveItems(ItemStack stack, ItemStackHandler handler) {
        synchronized (SAVED) {
            SAVED.put(stack, handler);
        }
    }
}
