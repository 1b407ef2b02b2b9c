/*
 * Tests the Curios lookup replacements: CuriosItemLookups and CuriosPredicateLookups answer slot
 * searches by walking a handler map directly, while CuriosInventoryLookup decides per entity class
 * whether an inventory may be kept. Each replacement also takes an Operation that takes the place
 * of the stock call, and counted wraps that with a call counter so a test can prove whether the
 * stock path ran. The slot layout built by slots() is shared by the wrapper and helper tests.
 */
package bons.furious.patch.curios_presence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;

import org.apache.commons.lang3.tuple.ImmutableTriple;
import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosCapability;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.common.CuriosHelper;
import top.theillusivec4.curios.common.capability.CurioInventoryCapability.CurioInventoryWrapper;
import top.theillusivec4.curios.common.inventory.CurioStacksHandler;

class CuriosLookupsTest {
    static final Item RING = new Item();
    static final Item CHARM = new Item();

    /**
     * Test entity that exposes the given inventory only under CuriosCapability.INVENTORY; a null
     * inventory passes a null provider to gatherCapabilities.
     */
    static class Wearer extends LivingEntity {
        Wearer(ICuriosItemHandler inventory) {
            gatherCapabilities(inventory == null ? null : new ICapabilityProvider() {
                public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
                    return cap == CuriosCapability.INVENTORY ? LazyOptional.of(() -> inventory).cast() : LazyOptional.empty();
                }
            });
        }
    }

    /**
     * Overrides getCapability itself, which is what makes CuriosInventoryLookup.PLAIN answer false
     * for this class.
     */
    static class OwnCapabilities extends Wearer {
        OwnCapabilities() {
            super(null);
        }

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            return LazyOptional.empty();
        }
    }

    /**
     * Charm holds CHARM at index 0; ring has three slots with RING at 1 and 2, so the first RING
     * match is ring index 1 and a search for all RING stacks yields two results.
     */
    static Map<String, ICurioStacksHandler> slots() {
        Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();
        curios.put("charm", new CurioStacksHandler(1));
        curios.put("ring", new CurioStacksHandler(3));
        curios.get("charm").getStacks().setStackInSlot(0, new ItemStack(CHARM));
        curios.get("ring").getStacks().setStackInSlot(1, new ItemStack(RING));
        curios.get("ring").getStacks().setStackInSlot(2, new ItemStack(RING));
        return curios;
    }

    /**
     * Returns a fixed answer and counts invocations, so a count of zero proves the replacement
     * answered without the stock operation.
     */
    static <T> Operation<T> counted(AtomicInteger calls, T answer) {
        return args -> {
            calls.incrementAndGet();
            return answer;
        };
    }

    @Test
    void curiosOwnWrapperIsAnsweredByWalkingItsSlots() {
        Wearer wearer = new Wearer(null);
        Map<String, ICurioStacksHandler> curios = slots();
        CurioInventoryWrapper wrapper = new CurioInventoryWrapper(wearer);
        AtomicInteger calls = new AtomicInteger();
        ItemStack ring = curios.get("ring").getStacks().getStackInSlot(1);
        // Expected first match: identifier ring at index 1, since ring slot 0 is empty.
        assertEquals(Optional.of(new SlotResult(new SlotContext("ring", wearer, 1, false, true), ring)),
                CuriosItemLookups.wrapperFirst(wrapper, curios, wearer, RING, counted(calls, null)));
        assertEquals(2, CuriosItemLookups.wrapperAll(wrapper, curios, wearer, RING, counted(calls, null)).size());
        Predicate<ItemStack> charm = stack -> stack.m_41720_() == CHARM;
        assertEquals("charm", CuriosPredicateLookups.wrapperFirst(wrapper, curios, wearer, charm, counted(calls, null))
                .orElseThrow().slotContext().identifier());
        assertEquals(List.of(), CuriosPredicateLookups.wrapperAll(wrapper, curios, wearer, stack -> false, counted(calls, null)));
        // None of the four lookups on the exact wrapper class fell through to the stock call.
        assertEquals(0, calls.get());
        // a subclass of the wrapper keeps Curios' own lookup
        CurioInventoryWrapper foreign = new CurioInventoryWrapper(wearer) {
        };
        // The anonymous subclass is not exactly CurioInventoryWrapper, so the stock operation runs
        // and its Optional.empty() answer is returned, raising the count to one.
        assertEquals(Optional.empty(), CuriosItemLookups.wrapperFirst(foreign, curios, wearer, RING, counted(calls, Optional.empty())));
        assertEquals(1, calls.get());
    }

    @Test
    void helperLookupsAnswerAbsentInventoriesAndWalkForeignHandlers() {
        AtomicInteger calls = new AtomicInteger();
        CuriosHelper helper = new CuriosHelper();
        // A wearer with no inventory capability gets empty answers without the stock operation
        // being called.
        assertEquals(Optional.empty(), CuriosItemLookups.helperFirst(helper, new Wearer(null), RING, counted(calls, null)));
        assertEquals(List.of(), CuriosPredicateLookups.helperAll(helper, new Wearer(null), s -> true, counted(calls, null)));
        Map<String, ICurioStacksHandler> curios = slots();
        // This wrapper subclass overrides getCurios, so the helper lookups walk the returned
        // handler map themselves.
        Wearer wearer = new Wearer(new CurioInventoryWrapper(null) {
            @Override
            public Map<String, ICurioStacksHandler> getCurios() {
                return curios;
            }
        });
        // The triple holds slot identifier, index and stack; the first RING sits at ring index 1.
        ImmutableTriple<String, Integer, ItemStack> ring = CuriosItemLookups.helperEquipped(helper, RING, wearer, counted(calls, null)).orElseThrow();
        assertEquals("ring", ring.getLeft());
        assertEquals(1, ring.getMiddle());
        assertEquals(0, calls.get());
        // A triple with an empty identifier is turned into Optional.empty().
        assertEquals(Optional.empty(), CuriosLean.equippedAnswer(new ImmutableTriple<>("", 0, new ItemStack(RING))));
    }

    @Test
    void inventoriesAreKeptOnlyForEntityClassesWithoutTheirOwnCapabilities() {
        // PLAIN is keyed by class: Wearer and an anonymous Player subclass answer true, while a
        // class overriding getCapability and a non-entity class answer false.
        assertTrue(CuriosInventoryLookup.PLAIN.get(Wearer.class));
        assertTrue(CuriosInventoryLookup.PLAIN.get(new Player() {
        }.getClass()));
        assertFalse(CuriosInventoryLookup.PLAIN.get(OwnCapabilities.class));
        assertFalse(CuriosInventoryLookup.PLAIN.get(Object.class));
        // without the mixins applied the lookup is Curios' own, and nothing is worn-checked here
        AtomicInteger calls = new AtomicInteger();
        Wearer wearer = new Wearer(null);
        // The exact LazyOptional returned by the stock operation comes back, after one call.
        assertSame(LazyOptional.empty(), CuriosInventoryLookup.inventory(wearer, counted(calls, LazyOptional.empty())));
        assertEquals(1, calls.get());
        // For a wearer with no inventory, worn gives -1 and quiet gives false.
        assertEquals(-1, CuriosPresence.worn(wearer, RING));
        assertFalse(CuriosPresence.quiet(wearer));
    }
}
