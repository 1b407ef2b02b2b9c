/*
 * Hooks the tail of MinecraftServer's m_129940_ and passes the server to SpawnAreaPreload.prepare,
 * so the preload starts only after that method's own work has finished.
 */
package bons.furious.mixin.vanilla_spawn_preload;

import bons.furious.patch.vanilla_spawn_preload.SpawnAreaPreload;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.progress.ChunkProgressListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MinecraftServer.class, remap = false)
public abstract class MinecraftServerSpawnPreloadMixin {

    /**
     * The spawn area is prepared at the end of m_129940_, before the server accepts players.
     */
    @Inject(method = "m_129940_", at = @At("TAIL"))
    private void bons$preloadSpawnArea(ChunkProgressListener listener, CallbackInfo info) {
        // The cast through Object turns the mixin instance into the MinecraftServer it is merged
        // into, since the compiler does not know the two types match.
        SpawnAreaPreload.prepare((MinecraftServer) (Object) this);
    }
}
