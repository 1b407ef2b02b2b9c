// Stand-in for Forge's net.minecraftforge.network.PacketDistributor, written from this mod's calls.
package net.minecraftforge.network;

public class PacketDistributor<T> {
    public static class PacketTarget {
    }
}
