// Stand-in for Forge's net.minecraftforge.server.ServerLifecycleHooks, written from this mod's calls.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    public static boolean handleServerAboutToStart(MinecraftServer server) {
        currentServer = server;
        return true;
    }

    public static void handleServerStopped(MinecraftServer server) {
        currentServer = null;
    }
}
