/*
 * Tests two Lionfish patches: FluidEventGate, which decides whether posting the fluid render-type
 * event can be skipped, and BoxRotations, which hands out rotation quaternions. The gate test
 * harnesses a fresh EventBus through GuardedDispatch, tells Harness to accept that bus shape and
 * clears ListenerCensus before and after. That keeps the census and static flags, which other
 * tests also read, empty and switched back on whatever the outcome.
 */
package bons.furious.patch.lionfishapi_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.TestSupport;
import bons.furious.patch.forge_listener_guard.GuardedDispatch;
import bons.furious.patch.forge_listener_guard.Harness;
import bons.furious.patch.forge_listener_guard.ListenerCensus;

import com.github.L_Ender.lionfishapi.client.event.EventGetFluidRenderType;
import com.mojang.math.Axis;

import java.lang.reflect.Method;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.EventPriority;

import org.joml.Quaternionf;
import org.junit.jupiter.api.Test;

class LionfishTest {
    static void resetCensus() throws Exception {
        // ListenerCensus.reset is reached by reflection with setAccessible so its visibility does
        // not matter here; it is static, hence the null receiver.
        Method reset = ListenerCensus.class.getDeclaredMethod("reset");
        reset.setAccessible(true);
        reset.invoke(null);
    }

    /** The census of a bus as the code's own harness accepts it: skipped while nobody listens. */
    @Test
    void theFluidRenderEventIsSkippedOnlyWhileItHasNoListener() throws Exception {
        EventBus bus = new EventBus();
        GuardedDispatch.harnessBus(bus);
        Harness.acceptBusShape(true);
        resetCensus();
        try {
            FluidState water = new FluidState();
            RenderType layer = RenderType.m_110451_();
            assertTrue(FluidEventGate.skip(water, layer));
            // With the gate switched off, skip answers false even though the bus still has no
            // listener.
            FluidEventGate.enabled = false;
            assertFalse(FluidEventGate.skip(water, layer), "switched off");
            FluidEventGate.enabled = true;
            // A single registered listener for EventGetFluidRenderType, even an empty lambda, is
            // enough for the census to make skip answer false.
            bus.addListener(EventPriority.NORMAL, false, EventGetFluidRenderType.class, event -> {
            });
            assertFalse(FluidEventGate.skip(water, layer), "a real listener");
        } finally {
            // These static flags and the census are shared with other tests, so they are restored
            // even when an assertion fails.
            FluidEventGate.enabled = true;
            Harness.acceptBusShape(false);
            resetCensus();
        }
    }

    @Test
    void boxesRotateThroughOneQuaternionOnTheRenderThreadOnly() throws Exception {
        Quaternionf off = BoxRotations.rotation(Axis.f_252436_, 1f);
        // Off the render thread, rotation must equal what the Axis method builds itself, and fresh
        // returns a new object on every call.
        assertEquals(Axis.f_252436_.m_252961_(1f), off);
        assertNotSame(BoxRotations.fresh(), BoxRotations.fresh());
        TestSupport.onRenderThread(() -> {
            Quaternionf first = BoxRotations.rotation(Axis.f_252529_, 0.5f);
            assertEquals(Axis.f_252529_.m_252961_(0.5f), first);
            // On the render thread one quaternion is reused: a second call with another axis and
            // angle returns the very same instance, and so does fresh, so a caller must use each
            // value before asking again.
            assertSame(first, BoxRotations.rotation(Axis.f_252403_, 0.25f));
            assertSame(first, BoxRotations.fresh());
        });
    }
}
