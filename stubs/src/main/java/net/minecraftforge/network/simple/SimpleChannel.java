// Stand-in for Forge's net.minecraftforge.network.simple.SimpleChannel, written from this mod's calls.
package net.minecraftforge.network.simple;

public class SimpleChannel {
}
