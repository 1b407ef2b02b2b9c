// Stand-in for Brutality's net.goo.brutality.network.ClientboundSyncCapabilitiesPacket, written from this mod's calls.
package net.goo.brutality.network;

import net.minecraft.world.entity.Entity;

public class ClientboundSyncCapabilitiesPacket {
    private final int id;
    private final Entity entity;

    public ClientboundSyncCapabilitiesPacket(int id, Entity entity) {
        this.id = id;
        this.entity = entity;
    }
}
