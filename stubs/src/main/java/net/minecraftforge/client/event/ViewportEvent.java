// Stand-in for Forge's net.minecraftforge.client.event.ViewportEvent, written from this mod's calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public abstract class ViewportEvent extends Event {
    /**
     * Holds no angles, unlike Forge's.
     */
    public static class ComputeCameraAngles extends ViewportEvent {
    }
}
