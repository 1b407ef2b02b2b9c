// Stand-in for Moonlight's net.mehvahdjukaar.moonlight.api.platform.network.Message, written from this mod's calls.
package net.mehvahdjukaar.moonlight.api.platform.network;

public interface Message {
}
