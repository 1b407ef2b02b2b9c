// Stand-in for Saint's Dragons' com.leon.saintsdragons.forge.client.event.DragonUIEventHandler, written from this mod's calls.
package com.leon.saintsdragons.forge.client.event;

import net.minecraftforge.client.event.RenderGuiOverlayEvent;

public class DragonUIEventHandler {
    /** Draws the riding HUD after an overlay: drawing is engine work, so nothing happens here. */
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
    }
}
