// Stand-in for Brutality's net.goo.brutality.network.PacketHandler, written from this mod's calls.
package net.goo.brutality.network;

import net.minecraftforge.network.simple.SimpleChannel;

public class PacketHandler {
    private static final SimpleChannel NETWORK_CHANNEL = new SimpleChannel();

    /** Sends the message to every client (networking: nothing here). */
    public static void sendToAllClients(Object message) {
    }
}
