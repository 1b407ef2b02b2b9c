// Stand-in for Forge's net.minecraftforge.event.server.ServerStoppedEvent, written from this mod's calls.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

public class ServerStoppedEvent extends Event {
}
