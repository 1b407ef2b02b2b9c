/*
 * Wraps the one updateTrackingEntities call inside CrimsonMoon's m_8119_ so that it goes through
 * PeyroAuras.clientTracking first. The original call runs only when that check returns false for
 * the moon; otherwise it is dropped and the rest of m_8119_ carries on.
 */
package bons.furious.mixin.peyroscythe_coo49;

import bons.furious.patch.peyroscythe_coo49.PeyroAuras;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.rinko1231.peyroscythe.spellentity.CrimsonMoon;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "com.rinko1231.peyroscythe.spellentity.CrimsonMoon", remap = false)
public abstract class PeyroCrimsonMoonServerOnlyMixin {

    /**
     * With require and allow both 1, Mixin fails unless exactly one such call site is matched.
     */
    @WrapOperation(
            method = "m_8119_()V",
            at = @At(value = "INVOKE", target = "Lcom/rinko1231/peyroscythe/spellentity/CrimsonMoon;updateTrackingEntities()V"),
            require = 1,
            allow = 1
    )
    private void bons$peyroscytheCoo49CrimsonMoonTracking(CrimsonMoon moon, Operation<Void> original) {
        if (PeyroAuras.clientTracking(moon)) return;

        original.call(moon);
    }
}
