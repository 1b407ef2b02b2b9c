// Stand-in for Moonlight's net.mehvahdjukaar.moonlight.api.platform.network.ChannelHandler, written from this mod's calls.
package net.mehvahdjukaar.moonlight.api.platform.network;

public class ChannelHandler {
}
