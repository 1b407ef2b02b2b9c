// Stand-in for Minecraft's net.minecraft.world.item.crafting.Ingredient, written from this mod's calls.
package net.minecraft.world.item.crafting;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class Ingredient implements Predicate<ItemStack> {
    /** Forge's count of ingredient invalidations. */
    private static final AtomicInteger INVALIDATION_COUNTER = new AtomicInteger();

    private final Set<Item> items = new HashSet<>();

    protected Ingredient(ItemLike... items) {
        for (ItemLike item : items) this.items.add(item.m_5456_());
    }

    /** of: accepts stacks of the given items. */
    public static Ingredient m_43929_(ItemLike... items) {
        return new Ingredient(items);
    }

    @Override
    public boolean test(ItemStack stack) {
        // An ingredient of no items rejects every stack here, while Minecraft's empty ingredient
        // accepts an empty stack.
        return stack != null && items.contains(stack.m_41720_());
    }
}
