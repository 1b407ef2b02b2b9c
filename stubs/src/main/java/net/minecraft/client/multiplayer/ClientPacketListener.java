// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener, written from this mod's calls.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
    /** level */
    private ClientLevel level;

    /** getLevel */
    public ClientLevel m_105147_() {
        // Always null here, since nothing assigns level; Minecraft sets it on joining a world.
        return level;
    }
}
