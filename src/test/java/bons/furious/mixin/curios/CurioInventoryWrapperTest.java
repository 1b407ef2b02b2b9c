/*
 * Checks how the curio wrapper mixin clears cached slot modifiers. Handlers that hold cached
 * modifiers have their stacks scanned, and the slot attributes that the curio items there give
 * name the handlers to clear. Handlers not named keep their caches. The fake handlers count scans,
 * meaning getStacks calls, and clears, so the tests can see which ones were read and which were
 * reset.
 */
package bons.furious.mixin.curios;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.SlotAttribute;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

class CurioInventoryWrapperTest {
    static AttributeModifier modifier() {
        // A new random UUID per call makes every modifier distinct.
        return new AttributeModifier(java.util.UUID.randomUUID(), "modifier", 1.0, AttributeModifier.Operation.ADDITION);
    }

    /** A curio whose modifiers are the ones given. */
    static final class Curio extends Item implements ICurioItem {
        final Multimap<Attribute, AttributeModifier> modifiers = LinkedHashMultimap.create();

        @Override
        public Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext slot, UUID uuid, ItemStack stack) {
            return modifiers;
        }
    }

    /** A slot handler holding the stacks and cached modifiers given, counting its scans and clears. */
    static final class Handler implements ICurioStacksHandler {
        final List<ItemStack> stacks;
        final Set<AttributeModifier> cached;
        int scans, clears;

        Handler(List<ItemStack> stacks, AttributeModifier... cached) {
            this.stacks = stacks;
            // The cached modifiers are copied into a mutable set, so clearCachedModifiers can
            // empty it.
            this.cached = new HashSet<>(List.of(cached));
        }

        @Override
        public IDynamicStackHandler getStacks() {
            // Each getStacks call counts as one scan.
            scans++;
            return new IDynamicStackHandler() {
                public int getSlots() {
                    return stacks.size();
                }

                public ItemStack getStackInSlot(int slot) {
                    return stacks.get(slot);
                }

                public void setStackInSlot(int slot, ItemStack stack) {
                    stacks.set(slot, stack);
                }
            };
        }

        @Override
        public NonNullList<Boolean> getRenders() {
            return new NonNullList<>(new ArrayList<>(), false) {
            };
        }

        @Override
        public Set<AttributeModifier> getCachedModifiers() {
            return cached;
        }

        @Override
        public void clearCachedModifiers() {
            // Counts the clear before emptying the set, so a test sees both the call and its
            // effect.
            clears++;
            cached.clear();
        }
    }

    static CurioInventoryWrapperMixin wrapper(Handler... handlers) {
        CurioInventoryWrapperMixin wrapper = new CurioInventoryWrapperMixin() {
            @Override
            public LivingEntity getWearer() {
                return null;
            }
        };
        wrapper.curios = new LinkedHashMap<>();
        // Keys are slot0, slot1 and so on in the order given, since the map grows by one with each
        // put and LinkedHashMap keeps that order.
        for (Handler handler : handlers) wrapper.curios.put("slot" + wrapper.curios.size(), handler);
        return wrapper;
    }

    @Test
    void onlyHandlersNamedByACollectedSlotModifierAreCleared() {
        AttributeModifier extraSlot = modifier(), strength = modifier(), kept = modifier();
        Curio ring = new Curio();
        // The SlotAttribute for "slot1" names the second handler, while strength belongs to a
        // plain attribute and names none; the ring's first stack is empty.
        ring.modifiers.put(SlotAttribute.getOrCreate("slot1"), extraSlot);
        ring.modifiers.put(new Attribute("attribute.strength"), strength);
        Handler rings = new Handler(List.of(new ItemStack(), new ItemStack(ring)), kept);
        Handler named = new Handler(List.of(), extraSlot, strength);
        Handler idle = new Handler(List.of(new ItemStack(ring)));

        // rings has a cached modifier, so its stacks are scanned and the ring gives the slot1
        // modifier; named, at slot1, is cleared once, while rings keeps kept and idle, with
        // nothing cached, is never scanned.
        wrapper(rings, named, idle).clearCachedSlotModifiers();
        assertEquals(0, idle.scans, "a handler without cached modifiers is not scanned");
        assertEquals(1, named.clears);
        assertTrue(named.cached.isEmpty());
        assertEquals(0, rings.clears);
        assertEquals(Set.of(kept), rings.cached);
    }

    @Test
    void nothingCollectedClearsNothing() {
        // A plain Item is not a curio: the handler is scanned once, nothing is collected, and its
        // cache stays.
        Handler plain = new Handler(List.of(new ItemStack(new Item())), modifier());
        wrapper(plain).clearCachedSlotModifiers();
        assertEquals(1, plain.scans);
        assertEquals(0, plain.clears);
        assertFalse(plain.cached.isEmpty());
    }
}
