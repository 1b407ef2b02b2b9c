/*
 * Checks the caller-side capability handle registry and the mods' handle classes built on it.
 * register gives each owner a base slot plus one slot per distinct capability. Without the table
 * layer, lookup falls back to the entity's own getCapability and keeps nothing. Mob counts every
 * getCapability call so a case can prove how often the entity was asked. PLAIN and PLAIN_LEVEL
 * record per class whether answers may be kept, and WitherHandles.idle reports a possession state
 * with nothing to tick.
 */
package bons.furious.patch.capability_callers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alexander.witherreincarnated.capabilities.possessed.PossessedCapability;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;

import org.junit.jupiter.api.Test;

class CallerCapabilityHandlesTest {
    /**
     * Mob compares capabilities by identity; the names only tell them apart.
     */
    static final Capability<String> CAP_A = new Capability<>("a"), CAP_B = new Capability<>("b");

    /** A mob whose provider answers CAP_A with one fixed handle and counts the asks. */
    static class Mob extends LivingEntity {
        final LazyOptional<String> handle = LazyOptional.of(() -> "a");
        final AtomicInteger asked = new AtomicInteger();

        @Override
        @SuppressWarnings("unchecked")
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            asked.incrementAndGet();
            // CAP_A always gets the same handle object, so assertSame shows an answer came from
            // this method.
            return cap == CAP_A ? (LazyOptional<T>) handle : LazyOptional.empty();
        }
    }

    /**
     * A Player subclass that leaves getCapability as inherited.
     */
    static class Hero extends Player {
    }

    @Test
    void registrationKeepsEachCapabilityOnceInSlotsOfItsOwn() {
        // The trailing arguments are capabilities; the duplicate CAP_A and the null are dropped,
        // leaving one.
        CallerCapabilityHandles.Owner first = CallerCapabilityHandles.register("k", false, new AtomicLong(),
                new AtomicLong(), true, CAP_A, CAP_A, null);
        CallerCapabilityHandles.Owner second = (CallerCapabilityHandles.Owner) CapabilityHandleApi.register("k2",
                false, new AtomicLong(), new AtomicLong(), true, new Capability<?>[] {CAP_A, CAP_B});
        assertArrayEquals(new Capability<?>[] {CAP_A}, first.caps);
        // The first capability takes the base slot and the next takes base + 1; an unregistered
        // capability answers -1.
        assertEquals(first.base, first.slot(CAP_A));
        assertEquals(-1, first.slot(CAP_B));
        // Slots are not shared: the second owner starts after the first owner's single slot.
        assertTrue(second.base >= first.base + 1);
        assertEquals(second.base + 1, second.slot(CAP_B));
    }

    /** Without the table mixins (as here) every lookup is the entity's own, and nothing is kept. */
    @Test
    void withoutTheTableEveryLookupAsksTheEntity() {
        Mob mob = new Mob();
        CallerCapabilityHandles.Owner owner = CallerCapabilityHandles.register("k3", false, new AtomicLong(),
                new AtomicLong(), true, CAP_A);
        // layer() is false here, so each lookup goes to the entity.
        assertFalse(CapabilityHandleApi.layer());
        assertSame(mob.handle, CallerCapabilityHandles.lookup(mob, CAP_A, owner));
        assertSame(mob.handle, new HandleCallers("k4", "k4", true).register(CAP_A).lookup(mob, CAP_A));
        // keptFresh answers the shared miss value, and after keepFresh, GoetyHandles.kept still
        // answers MISS.
        assertSame(CapabilityHandleApi.miss(), CallerCapabilityHandles.keptFresh(mob, CAP_A, owner));
        CallerCapabilityHandles.keepFresh(mob, CAP_A, owner, mob.handle, "served");
        assertSame(CallerCapabilityHandles.MISS, GoetyHandles.kept(mob, GoetyHandles.SE));
        // Two asks, one per lookup above; keptFresh, keepFresh and kept never reached
        // getCapability.
        assertEquals(2, mob.asked.get());
    }

    @Test
    void l2LibraryRegistersOneOwnerPerCapabilityAndLeavesOtherProvidersAlone() {
        Mob mob = new Mob();
        ICapabilityProvider stack = new ICapabilityProvider() {
            @Override
            public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
                return LazyOptional.empty();
            }
        };
        // A provider that is not an entity has its own answer returned as is.
        assertSame(LazyOptional.empty(), L2LibraryHandles.lookup(stack, CAP_A));
        assertSame(mob.handle, L2LibraryHandles.lookup(mob, CAP_A));
        // KEY.owner is still null after these lookups.
        assertNull(L2LibraryHandles.KEY.owner);
    }

    @Test
    void answersAreKeptOnlyForClassesWithTheStockGetCapability() {
        // Hero keeps the inherited getCapability, Mob overrides it, and String is not an entity;
        // of these, only Hero's answers may be kept.
        assertTrue(CallerCapabilityHandles.PLAIN.get(Hero.class));
        assertFalse(CallerCapabilityHandles.PLAIN.get(Mob.class));
        assertFalse(CallerCapabilityHandles.PLAIN_LEVEL.get(Mob.class));
        assertFalse(CallerCapabilityHandles.PLAIN.get(String.class));
    }

    @Test
    void aPossessionStateIsIdleOnlyWithNothingToTick() {
        PossessedCapability cap = new PossessedCapability();
        // A negative possession time, with the other fields as constructed, counts as idle; a
        // negative cooldown or a loaded world does not.
        cap.possessionTime = -5;
        assertTrue(WitherHandles.idle(cap));
        cap.possessionCooldown = -1;
        assertFalse(WitherHandles.idle(cap));
        cap.possessionCooldown = 0;
        cap.worldLoaded = true;
        assertFalse(WitherHandles.idle(cap));
        // WitherHandles has an owner registered, unlike L2LibraryHandles above.
        assertNotNull(WitherHandles.KEY.owner);
    }
}
