// Stand-in for Minecraft's net.minecraft.server.level.DistanceManager, written from this mod's calls.
package net.minecraft.server.level;

public abstract class DistanceManager {
    private final TickingTracker f_183901_ = new TickingTracker();
}
