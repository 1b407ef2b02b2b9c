// Stand-in for Minecraft's net.minecraft.server.RegistryLayer, written from this mod's calls.
package net.minecraft.server;

public enum RegistryLayer {
    STATIC, WORLDGEN, DIMENSIONS, RELOADABLE
}
