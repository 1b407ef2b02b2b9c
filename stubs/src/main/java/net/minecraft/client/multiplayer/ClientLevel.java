// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel, written from this mod's calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    /** animateTick: spawns the ambient block particles around a position (rendering: nothing here). */
    public void m_104784_(int x, int y, int z) {
    }
}
