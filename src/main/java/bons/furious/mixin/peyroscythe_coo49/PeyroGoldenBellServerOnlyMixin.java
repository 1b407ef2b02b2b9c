/*
 * Puts GoldenBellEntity's updateTrackingEntities call, made from m_8119_, behind the same
 * PeyroAuras.clientTracking gate that the other spell entities use. The check runs each time
 * m_8119_ reaches that call, and it alone decides whether the original runs.
 */
package bons.furious.mixin.peyroscythe_coo49;

import bons.furious.patch.peyroscythe_coo49.PeyroAuras;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.rinko1231.peyroscythe.spellentity.holy.GoldenBellEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "com.rinko1231.peyroscythe.spellentity.holy.GoldenBellEntity", remap = false)
public abstract class PeyroGoldenBellServerOnlyMixin {

    @WrapOperation(
            method = "m_8119_()V",
            at = @At(value = "INVOKE", target = "Lcom/rinko1231/peyroscythe/spellentity/holy/GoldenBellEntity;updateTrackingEntities()V"),
            require = 1,
            allow = 1
    )
    private void bons$peyroscytheCoo49GoldenBellTracking(GoldenBellEntity entity, Operation<Void> original) {
        // When the check is true, updateTrackingEntities is not invoked at all, so whatever it
        // would have changed stays as the previous run left it.
        if (PeyroAuras.clientTracking(entity)) return;

        original.call(entity);
    }
}
