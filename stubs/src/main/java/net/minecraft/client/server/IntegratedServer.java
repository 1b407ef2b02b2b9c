// Stand-in for Minecraft's net.minecraft.client.server.IntegratedServer, written from this mod's calls.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

public abstract class IntegratedServer extends MinecraftServer {
}
