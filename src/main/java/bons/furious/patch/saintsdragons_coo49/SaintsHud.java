/*
 * Draws Saint's Dragons' riding HUD once per frame from Forge's frame-level render event. Callers
 * ask skipTail whether to skip their own drawing. The first such call with the switch on registers
 * onFrame on the event bus at highest priority, and the answer is yes only after that registration
 * has succeeded. onFrame wraps each frame event in an overlay event bound to FRAME and passes it
 * to the mod's handler. While it does so, a drawing flag makes any nested skipTail return false.
 */
package bons.furious.patch.saintsdragons_coo49;

import com.leon.saintsdragons.forge.client.event.DragonUIEventHandler;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SaintsHud {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Defaults to on; only the property value "false", in any letter case, turns it off, and being
     * volatile it can be flipped at runtime.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.saintsdragonsRideHudOncePerFrame", "true"));
    public static volatile boolean registered;
    /**
     * Set before the listener is added, so a failed registration is never retried and registered
     * stays false, leaving skipTail returning false from then on.
     */
    private static volatile boolean triedRegister;
    /** Whether the frame handler is currently drawing. */
    private static boolean drawing;
    /**
     * Its renderer does nothing; it only gives the overlay events built in onFrame an overlay to
     * name.
     */
    private static final NamedGuiOverlay FRAME = new NamedGuiOverlay(
            new ResourceLocation("bons_and_furious", "saintsdragons_hud_frame"),
            (gui, graphics, partialTick, width, height) -> {});

    private SaintsHud() {
    }

    /** Returns {@code true} when the tail should be skipped. */
    public static boolean skipTail() {
        // Returning false while onFrame is drawing lets the call made from inside the handler run
        // instead of being skipped.
        if (!enabled || drawing) return false;
        if (!registered && !triedRegister) register();
        // The tail's own handler is disabled only if the frame handler is live.
        return registered;
    }

    /**
     * Synchronized and rechecked so that concurrent first callers add the listener at most once.
     */
    private static synchronized void register() {
        if (registered || triedRegister) return;
        triedRegister = true;
        try {
            MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, RenderGuiEvent.Post.class, SaintsHud::onFrame);
            registered = true;
            LOGGER.info("Bons and Furious: saintsdragons_ride_hud_once_per_frame: Saint's Dragons' riding HUD is drawn once per frame");
        } catch (Throwable failure) {
            LOGGER.warn("Bons and Furious: saintsdragons_ride_hud_once_per_frame could not register its frame listener ({}); the riding HUD is drawn as before", failure.toString());
        }
    }

    public static void onFrame(RenderGuiEvent.Post event) {
        if (!enabled || drawing) return;
        // The finally block clears the flag even when the handler throws, so a failed frame does
        // not leave later tails unskippable.
        drawing = true;
        try {
            DragonUIEventHandler.onRenderGuiOverlay(new RenderGuiOverlayEvent.Post(event.getWindow(), event.getGuiGraphics(), event.getPartialTick(), FRAME));
        } finally {
            drawing = false;
        }
    }
}
