/*
 * Forwards two moments of server shutdown to the closed-world release step, each to its own
 * ClosedWorldRelease method with the same server object. The stopping hook runs after Forge's
 * stopping handler body, and the stopped hook runs inside Forge's stopped handler, at the write to
 * its static server field.
 */
package bons.furious.mixin.closed_world_release;

import bons.furious.patch.closed_world_release.ClosedWorldRelease;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Patch closed_world_release. Hooks Forge's {@link ServerLifecycleHooks} server-stopping and
 * server-stopped handlers: the end of {@code handleServerStopping}, and the point in
 * {@code handleServerStopped} where {@code currentServer} is assigned.
 */
@Mixin(value = ServerLifecycleHooks.class, remap = false)
public abstract class ServerLifecycleReleaseMixin {

    /**
     * TAIL puts the call at the end of the stopping handler, so the rest of that handler has
     * already run when the release sees the server.
     */
    @Inject(method = "handleServerStopping", require = 1, allow = 1, at = @At("TAIL"), remap = false)
    private static void bons$releaseOnStopping(final MinecraftServer server, final CallbackInfo ci) {
        ClosedWorldRelease.serverStopping(server);
    }

    /**
     * A FIELD injection lands just before the matched PUTSTATIC, so the release runs while
     * currentServer still holds its earlier value. require and allow of 1 fail loading unless
     * exactly one such write exists.
     */
    @Inject(method = "handleServerStopped", require = 1, allow = 1, remap = false,
            at = @At(value = "FIELD", opcode = Opcodes.PUTSTATIC,
                    target = "Lnet/minecraftforge/server/ServerLifecycleHooks;currentServer:Lnet/minecraft/server/MinecraftServer;"))
    private static void bons$releaseOnStopped(final MinecraftServer server, final CallbackInfo ci) {
        ClosedWorldRelease.serverStopped(server);
    }
}
