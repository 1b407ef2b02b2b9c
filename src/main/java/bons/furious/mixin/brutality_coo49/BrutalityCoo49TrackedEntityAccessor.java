/*
 * Exposes the ServerPlayerConnection set held in field f_140475_ of ChunkMap's nested
 * TrackedEntity class through a generated getter, with the class targeted by its binary name.
 */
package bons.furious.mixin.brutality_coo49;

import java.util.Set;

import net.minecraft.server.network.ServerPlayerConnection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "net.minecraft.server.level.ChunkMap$TrackedEntity", remap = false)
public interface BrutalityCoo49TrackedEntityAccessor {
    @Accessor("f_140475_")
    Set<ServerPlayerConnection> bons$brutalityCoo49SeenBy();
}
