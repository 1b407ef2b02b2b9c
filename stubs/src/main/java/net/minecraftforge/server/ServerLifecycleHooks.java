// Stand-in for Forge's net.minecraftforge.server.ServerLifecycleHooks, written from this mod's calls.
package net.minecraftforge.server;

public class ServerLifecycleHooks {
}
