// Stand-in for Pick Up Notifier's fuzs.pickupnotifier.client.util.TransparencyBuffer, written from this mod's calls.
package fuzs.pickupnotifier.client.util;

import net.minecraft.client.gui.GuiGraphics;

/** The extra framebuffer translucent sprites are drawn into; rendering is engine work, so the passes do nothing. */
public class TransparencyBuffer {
    public static void prepareExtraFramebuffer() {
    }

    public static void drawExtraFramebuffer(GuiGraphics guiGraphics) {
    }
}
