// Stand-in for Forge's net.minecraftforge.server.ServerLifecycleHooks, written from this mod's calls.
package net.minecraftforge.server;

public class ServerLifecycleHooks {
    private static volatile net.minecraft.server.MinecraftServer currentServer;

    /** The running server, none before one starts. */
    public static net.minecraft.server.MinecraftServer getCurrentServer() {
        return currentServer;
    }
}
