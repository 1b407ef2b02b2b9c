/*
 * Tests ArsEngRelays. It holds back a listener meant for a LazyOptional in a kept list instead of
 * attaching it, then later fires it only for optionals that have become invalid. It also decides
 * whether the inventory wrapper can be skipped for an AttachCapabilitiesEvent. Plain, OwnCaps and
 * InheritsOwn give a block entity with no getCapability of its own, one that declares it, and one
 * that inherits it. forgetListeners and gateInvWrapper are static switches; off, they leave the
 * caller to proceed as usual.
 */
package bons.furious.patch.arseng_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.common.util.NonNullConsumer;
import net.minecraftforge.event.AttachCapabilitiesEvent;

import org.junit.jupiter.api.Test;

class ArsEngRelaysTest {
    static final class Plain extends BlockEntity {
        Plain() {
            // All three constructor arguments are null; the tests only look at the class.
            super(null, null, null);
        }
    }

    static final class OwnCaps extends BlockEntity {
        OwnCaps() {
            super(null, null, null);
        }

        /**
         * Declaring getCapability here is what makes skipInvWrapper keep the wrapper.
         */
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            return LazyOptional.empty();
        }
    }

    /**
     * Nothing is declared here, yet the wrapper is still kept, so the check also counts a
     * getCapability inherited from a superclass.
     */
    static final class InheritsOwn extends OwnCapsBase {
    }

    static class OwnCapsBase extends BlockEntity {
        OwnCapsBase() {
            super(null, null, null);
        }

        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            return LazyOptional.empty();
        }
    }

    @Test
    void aSplitterPassKeepsItsListenerAndFiresItOnlyOnceTheNeighbourIsGone() {
        LazyOptional<String> gone = LazyOptional.of(() -> "gone"), stays = LazyOptional.of(() -> "stays");
        List<Object> fired = new ArrayList<>();
        NonNullConsumer<LazyOptional<String>> listener = fired::add;
        ArrayList<Object> kept = new ArrayList<>();

        // A true result means defer kept the listener in kept instead of attaching it.
        assertTrue(ArsEngRelays.defer(gone, listener, kept));
        assertTrue(ArsEngRelays.defer(stays, listener, kept));
        // Invalidating gone fires nothing at this point, because the listener was never attached
        // to the optional.
        gone.invalidate();
        assertEquals(List.of(), fired, "the optional holds no listener of the pass");
        // runInvalidated fires the listener only for gone and leaves kept empty, including the
        // entry for stays, which is still valid.
        ArsEngRelays.runInvalidated(kept);

        assertEquals(List.of(gone), fired);
        assertTrue(kept.isEmpty());
    }

    @Test
    void emptyOptionalsAndTheSwitchLeaveTheListenerToTheCaller() {
        ArrayList<Object> kept = new ArrayList<>();
        // An empty optional and a null one are both refused with false and nothing kept, so the
        // caller attaches the listener itself.
        assertFalse(ArsEngRelays.defer(LazyOptional.empty(), o -> { }, kept));
        assertFalse(ArsEngRelays.defer(null, o -> { }, kept));
        ArsEngRelays.forgetListeners = false;
        try {
            assertFalse(ArsEngRelays.defer(LazyOptional.of(() -> "x"), o -> { }, kept));
        } finally {
            ArsEngRelays.forgetListeners = true;
        }
        assertTrue(kept.isEmpty());
    }

    @Test
    void theWrapperIsSkippedOnlyForBlockEntitiesWithoutTheirOwnCapabilities() {
        assertTrue(ArsEngRelays.skipInvWrapper(new AttachCapabilitiesEvent<>(new Plain())));
        assertFalse(ArsEngRelays.skipInvWrapper(new AttachCapabilitiesEvent<>(new OwnCaps())));
        assertFalse(ArsEngRelays.skipInvWrapper(new AttachCapabilitiesEvent<>(new InheritsOwn())));
        // An event whose object is not a block entity never skips the wrapper, and neither does a
        // null event.
        assertFalse(ArsEngRelays.skipInvWrapper(new AttachCapabilitiesEvent<>("not a block entity")));
        assertFalse(ArsEngRelays.skipInvWrapper(null));
        ArsEngRelays.gateInvWrapper = false;
        try {
            // With gateInvWrapper off, the wrapper is always kept, even for Plain.
            assertFalse(ArsEngRelays.skipInvWrapper(new AttachCapabilitiesEvent<>(new Plain())));
        } finally {
            ArsEngRelays.gateInvWrapper = true;
        }
    }
}
