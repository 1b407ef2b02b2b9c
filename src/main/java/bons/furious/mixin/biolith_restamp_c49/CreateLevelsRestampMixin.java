/*
 * Runs at the start of MinecraftServer's level creation method and passes one registry from the
 * server's registry access to SourceRestamp.restamp, so SourceRestamp runs before any level is
 * built.
 */
package bons.furious.mixin.biolith_restamp_c49;

import bons.furious.patch.biolith_restamp_c49.SourceRestamp;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.progress.ChunkProgressListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hands the server's registry to SourceRestamp before the server creates its levels. */
@Mixin(value = MinecraftServer.class, priority = 2100, remap = false)
public abstract class CreateLevelsRestampMixin {

    @Inject(method = "m_129815_", at = @At("HEAD"))
    private void bons$restampSwappedSources(ChunkProgressListener progress, CallbackInfo ci) {
        // The double cast lets the mixin class refer to its target instance as a MinecraftServer.
        MinecraftServer server = (MinecraftServer) (Object) this;
        SourceRestamp.restamp(server.m_206579_().m_175515_(Registries.f_256862_));
    }
}
