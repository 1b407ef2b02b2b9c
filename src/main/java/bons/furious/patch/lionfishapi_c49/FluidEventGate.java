/*
 * Decides whether a caller can skip building Lionfish API's fluid render type event for one fluid.
 * The answer is true only when the gate is enabled and the listener census reports that the event
 * has nothing but phase markers listening. In shadow mode the event is still posted as a probe,
 * its outcome is compared with the stock layer, and false is returned so the stock path keeps
 * running. The census watch is created lazily through the holder class `Watch`.
 */
package bons.furious.patch.lionfishapi_c49;

import com.github.L_Ender.lionfishapi.client.event.EventGetFluidRenderType;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FluidEventGate {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.lionfishapiFluidRenderEventGate", "true"));
    /**
     * Read once at class load: `Boolean.getBoolean` is true only when the property equals "true",
     * ignoring case, so shadow mode is off by default.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.lionfishapiFluidRenderEventGate.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    private static volatile boolean announced;

    private FluidEventGate() {
    }

    private static final class Watch {
        // Holder class: the census watch on the fluid render type event is created on first use.
        static final Object W = ListenerCensusLink.watch(EventGetFluidRenderType.class, null);
    }

    public static boolean skip(FluidState state, RenderType renderType) {
        // When the census is unreachable, `W` is null and `onlyPhaseMarkers` returns false, so
        // `skip` falls through to false and the event is built as usual.
        if (enabled && ListenerCensusLink.onlyPhaseMarkers(Watch.W)) {
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: lionfishapi_fluid_render_event_gate applies (no listener for Lionfish API's fluid render layer event: it is not built per fluid block){}", SHADOW ? " - shadow verification on" : "");
            }
            if (SHADOW) {
                var probe = new EventGetFluidRenderType(state, renderType);
                MinecraftForge.EVENT_BUS.post(probe);
                SHADOW_CHECKS.incrementAndGet();
                // A mismatch means some listener still changed the probe: either it set a result
                // other than DEFAULT or it swapped the layer object.
                if (probe.getResult() != Event.Result.DEFAULT || probe.getRenderType() != renderType) {
                    long mismatches = SHADOW_MISMATCHES.incrementAndGet();
                    // Only the first 20 mismatches are logged, but the counter keeps growing so
                    // the total stays visible.
                    if (mismatches <= 20) {
                        LOGGER.warn("Bons and Furious: lionfishapi_fluid_render_event_gate shadow mismatch #{}: the probe event came back {} with layer {} (stock layer {})", mismatches, probe.getResult(), probe.getRenderType(), renderType);
                    }
                }
                // Shadow mode never skips, so the probe is checked without changing what the
                // caller renders.
                return false;
            }
            return true;
        }
        return false;
    }
}
