/*
 * Tests WeaponMemo.attributes, which keeps a weapon's attributes on the Item through the
 * WeaponMemoHolder memo, so every untagged stack of that item shares one registry lookup. A
 * generation number, raised by bump, makes a memo from an older generation look up again. Stacks
 * with a tag, and calls made with the enabled switch off, always go to the registry.
 */
package bons.furious.patch.bettercombat_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicInteger;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class WeaponMemoTest {
    /** An item as the Item mixin leaves it. */
    static final class Sword extends Item implements WeaponMemoHolder {
        WeaponMemo.Memo memo;

        public WeaponMemo.Memo bons$bcMemo() {
            return memo;
        }

        public void bons$bcSetMemo(WeaponMemo.Memo memo) {
            this.memo = memo;
        }
    }

    /**
     * Counts registry lookups; each lookup returns a new WeaponAttributes, so assertSame shows the
     * memo answered.
     */
    final AtomicInteger lookups = new AtomicInteger();
    final Operation<WeaponAttributes> registry = args -> {
        lookups.incrementAndGet();
        return new WeaponAttributes();
    };

    @Test
    void anItemsAttributesAreLookedUpOncePerRegistryGeneration() {
        ItemStack stack = new ItemStack(new Sword());
        WeaponAttributes first = WeaponMemo.attributes(stack, registry);
        // A second stack of the same item reuses the memo stored on the item.
        assertSame(first, WeaponMemo.attributes(new ItemStack(stack.m_41720_()), registry));
        assertEquals(1, lookups.get());

        int generation = WeaponMemo.generation();
        WeaponMemo.bump();
        assertEquals(generation + 1, WeaponMemo.generation());
        // After bump the stored memo belongs to an older generation, so the registry is asked
        // again.
        WeaponMemo.attributes(stack, registry);
        assertEquals(2, lookups.get());
    }

    @Test
    void taggedStacksAndTheSwitchCallThrough() {
        ItemStack tagged = new ItemStack(new Sword());
        tagged.m_41751_(new CompoundTag());
        WeaponMemo.attributes(tagged, registry);
        WeaponMemo.attributes(tagged, registry);
        WeaponMemo.enabled = false;
        try {
            ItemStack plain = new ItemStack(new Sword());
            WeaponMemo.attributes(plain, registry);
            WeaponMemo.attributes(plain, registry);
        } finally {
            WeaponMemo.enabled = true;
        }
        // Two calls for the tagged stack and two with the memo off: every call reached the
        // registry.
        assertEquals(4, lookups.get());
    }
}
