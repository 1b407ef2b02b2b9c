// Stand-in for Forge's net.minecraftforge.client.event.ClientPlayerNetworkEvent, written from this mod's calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
    }
}
