// Stand-in for Minecraft's net.minecraft.client.Screenshot, written from this mod's calls.
package net.minecraft.client;

public class Screenshot {
}
