// Stand-in for From The Shadows' net.sonmok14.fromtheshadows.server.utils.registry.ItemRegistry, written from this mod's calls.
package net.sonmok14.fromtheshadows.server.utils.registry;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;

public class ItemRegistry {
    public static final Supplier<Item> PLAGUE_DOCTOR_MASK = registered();

    private static Supplier<Item> registered() {
        Item item = new Item();
        return () -> item;
    }
}
