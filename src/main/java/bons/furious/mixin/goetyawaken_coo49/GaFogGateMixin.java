/*
 * Wraps the `ClientLevel` entity-by-class scan `m_45976_` inside goetyawaken's two client fog
 * handlers, render fog and fog color. Each wrapper first asks `GaGates` for a markable kind for
 * the level and scanned class. A negative kind runs the original scan with its arguments
 * unchanged. A zero or positive kind hands the kind, level, class, box and original operation to
 * `GaGates.scanMarked`, whose list the handler then uses. The wrappers share no state; `require`
 * and `allow` of 1 mean each handler must contain one matching call for the mixin to apply.
 */
package bons.furious.mixin.goetyawaken_coo49;

import bons.furious.patch.goetyawaken_coo49.GaGates;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes goetyawaken's fog entity scans through {@link GaGates} when the scanned class is
 * markable; other scans run unchanged.
 */
@Mixin(targets = "com.k1sak1.goetyawaken.client.ClientEvents", remap = false)
public abstract class GaFogGateMixin {

    /**
     * Targets the scan in `onRenderFog`; the returned list replaces what the handler would have
     * received from the level.
     */
    @WrapOperation(
            method = "onRenderFog(Lnet/minecraftforge/client/event/ViewportEvent$RenderFog;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/multiplayer/ClientLevel;m_45976_(Ljava/lang/Class;Lnet/minecraft/world/phys/AABB;)Ljava/util/List;"),
            require = 1,
            allow = 1)
    private static List bons$goetyawakenFogScan(final ClientLevel level, final Class<?> entityType,
            final AABB box, final Operation<List> original) {
        // Looked up on every call; only its sign chooses the branch here, and the value goes to
        // `scanMarked` unchanged.
        final int markableKind = GaGates.markableKind(level, entityType);
        return markableKind < 0
                ? original.call(level, entityType, box)
                : GaGates.scanMarked(markableKind, level, entityType, box, original);
    }

    /**
     * Same routing for the scan in `onGetFogColor`, which needs its own injector because it is a
     * separate target method.
     */
    @WrapOperation(
            method = "onGetFogColor(Lnet/minecraftforge/client/event/ViewportEvent$ComputeFogColor;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/multiplayer/ClientLevel;m_45976_(Ljava/lang/Class;Lnet/minecraft/world/phys/AABB;)Ljava/util/List;"),
            require = 1,
            allow = 1)
    private static List bons$goetyawakenFogColorScan(final ClientLevel level,
            final Class<?> entityType, final AABB box, final Operation<List> original) {
        // Mirrors the render fog branch, so the two stay in step when either is changed.
        final int markableKind = GaGates.markableKind(level, entityType);
        return markableKind < 0
                ? original.call(level, entityType, box)
                : GaGates.scanMarked(markableKind, level, entityType, box, original);
    }
}
