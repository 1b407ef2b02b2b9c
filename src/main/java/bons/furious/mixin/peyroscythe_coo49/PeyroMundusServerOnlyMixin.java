/*
 * Gates MundusEntity's updateTrackingEntities call inside m_8119_ on PeyroAuras.clientTracking. A
 * true result skips the wrapped call for that run, and false passes control through original.call
 * unchanged.
 */
package bons.furious.mixin.peyroscythe_coo49;

import bons.furious.patch.peyroscythe_coo49.PeyroAuras;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.rinko1231.peyroscythe.spellentity.holy.MundusEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "com.rinko1231.peyroscythe.spellentity.holy.MundusEntity", remap = false)
public abstract class PeyroMundusServerOnlyMixin {

    @WrapOperation(
            method = "m_8119_()V",
            at = @At(value = "INVOKE", target = "Lcom/rinko1231/peyroscythe/spellentity/holy/MundusEntity;updateTrackingEntities()V"),
            require = 1,
            allow = 1
    )
    private void bons$peyroscytheCoo49MundusTracking(MundusEntity entity, Operation<Void> original) {
        // Only the wrapped call is skipped; the code before and after it in m_8119_ still runs
        // either way.
        if (PeyroAuras.clientTracking(entity)) return;

        original.call(entity);
    }
}
