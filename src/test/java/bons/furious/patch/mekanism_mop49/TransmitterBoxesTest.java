package bons.furious.patch.mekanism_mop49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.mixin.mekanism_mop49.TransmitterRenderBoxMixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class TransmitterBoxesTest {
    static Object box(TransmitterRenderBoxMixin transmitter, Operation<AABB> original) throws Exception {
        Method keep = TransmitterRenderBoxMixin.class.getDeclaredMethod("bons$mekanismMop49KeepBox", Operation.class);
        keep.setAccessible(true);
        return keep.invoke(transmitter, original);
    }

    @Test
    void aTransmitterKeepsTheFirstBoxItBuildsUnlessSwitchedOff() throws Exception {
        TransmitterRenderBoxMixin transmitter = new TransmitterRenderBoxMixin() {
        };
        AtomicInteger builds = new AtomicInteger();
        Operation<AABB> build = args -> new AABB(0, 0, 0, 1, builds.incrementAndGet(), 1);
        Object first = box(transmitter, build);
        assertSame(first, box(transmitter, build));
        assertEquals(1, builds.get());

        TransmitterBoxes.enabled = false;
        try {
            assertEquals(new AABB(0, 0, 0, 1, 2, 1), box(transmitter, build));
        } finally {
            TransmitterBoxes.enabled = true;
        }
        assertEquals(new AABB(0, 0, 0, 1, 3, 1), box(new TransmitterRenderBoxMixin() {
        }, build), "each transmitter keeps its own box");
    }

    @Test
    void theShadowReturnsTheKeptBoxAndCountsAMismatch() {
        AABB kept = new AABB(0, 0, 0, 1, 1, 1);
        long checks = TransmitterBoxes.SHADOW_CHECKS.get(), mismatches = TransmitterBoxes.SHADOW_MISMATCHES.get();
        assertSame(kept, TransmitterBoxes.shadow(kept, new AABB(0, 0, 0, 1, 1, 1), "t"));
        assertSame(kept, TransmitterBoxes.shadow(kept, new AABB(0, 0, 0, 1, 2, 1), "t"));
        assertEquals(checks + 2, TransmitterBoxes.SHADOW_CHECKS.get());
        assertEquals(mismatches + 1, TransmitterBoxes.SHADOW_MISMATCHES.get());
    }
}
