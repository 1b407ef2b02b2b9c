// Stand-in for Forge's net.minecraftforge.network.simple.SimpleChannel, written from this mod's calls.
package net.minecraftforge.network.simple;

import net.minecraft.network.protocol.Packet;
import net.minecraftforge.network.NetworkDirection;

public class SimpleChannel {
    /** The message wrapped as a game packet (the encoding is networking: not modelled here). */
    public Packet<?> toVanillaPacket(Object message, NetworkDirection direction) {
        return new Packet<>() {
        };
    }
}
