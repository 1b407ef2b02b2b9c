// Stand-in for Legendary Monsters' net.miauczel.legendary_monsters.client.event.ClientEvent, written from this mod's calls.
package net.miauczel.legendary_monsters.client.event;

import net.minecraftforge.client.event.ViewportEvent;

public class ClientEvent {
    /** Sets the camera's dynamic zoom (camera work is not modelled here). */
    public static void setDynamicZoom(ViewportEvent.ComputeCameraAngles event) {
    }
}
