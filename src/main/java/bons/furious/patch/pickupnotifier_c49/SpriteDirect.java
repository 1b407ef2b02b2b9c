package bons.furious.patch.pickupnotifier_c49;

import com.mojang.blaze3d.systems.RenderSystem;

import fuzs.pickupnotifier.client.util.TransparencyBuffer;

import net.minecraft.client.gui.GuiGraphics;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Draws a pick-up notifier's sprite straight to the screen when it is at full
 * opacity, instead of through the extra transparency framebuffer.
 */
public final class SpriteDirect {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Any value other than "false" (in any case) leaves this on, including a missing property.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.pickupnotifierOpaqueSpriteDirect", "true"));

    /**
     * Set by {@code begin} and read by {@code prepare} and {@code draw}.
     */
    private static boolean direct;

    public static long directSprites;
    public static long bufferedSprites;
    private static boolean announced;

    private SpriteDirect() {
    }

    /**
     * Records the sprite's opacity so {@code prepare} and {@code draw} agree on
     * which path it takes.
     */
    public static void begin(float opacity) {

        // Only opacity of 1.0 or above goes direct. Every sprite must pass through here first,
        // because prepare and draw read the flag this sets.
        direct = enabled && opacity >= 1.0F;
        if (direct)
            ++directSprites;
        else
            ++bufferedSprites;
    }

    public static void prepare() {

        // A translucent sprite is rendered into the extra framebuffer, and draw composites that
        // buffer afterwards.
        if (!direct) {
            TransparencyBuffer.prepareExtraFramebuffer();
            return;
        }

        // The direct draw still needs blending enabled.
        RenderSystem.enableBlend();

        if (!announced) {

            announced = true;
            LOGGER.info("Bons and Furious: pickupnotifier_opaque_sprite_direct applies (pick-up sprites at full opacity are drawn without the window-sized buffer)");
        }
    }

    public static void draw(GuiGraphics graphics) {
        // A direct sprite is already on screen, so there is nothing to composite.
        if (!direct)
            TransparencyBuffer.drawExtraFramebuffer(graphics);
    }
}
