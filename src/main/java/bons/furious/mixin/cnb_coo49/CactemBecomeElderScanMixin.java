package bons.furious.mixin.cnb_coo49;

import bons.furious.patch.cnb_coo49.CnbScans;

import com.cgessinger.creaturesandbeasts.entities.CactemEntity;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/**
 * Patch cnb_coo49.
 *
 * <p>Strides {@code CactemEntity.BecomeElderGoal.canUse()} ({@code m_8036_}): after the real
 * check returns false, the next {@code N-1} calls return false without running it, then the
 * real check runs again.
 */
@Mixin(targets = "com.cgessinger.creaturesandbeasts.entities.CactemEntity$BecomeElderGoal",
        remap = false)
public abstract class CactemBecomeElderScanMixin {

    @Shadow @Final private CactemEntity cactem;

    /** Skip-counter, kept per goal instance. */
    @Unique private int bons$cnbCoo49ElderSkips;

    @WrapMethod(method = "m_8036_()Z")
    private boolean bons$cnbCoo49BecomeElderCanUse(final Operation<Boolean> original) {
        // With the flag off, the counter is neither read nor reset. Leftover skips apply once the
        // flag is turned back on.
        if (!CnbScans.becomeElder) return original.call();
        // With N = 4, one false result sets 3 skips. The next three calls return false, and the
        // fourth runs the real check. N of 1 or less gives no skipping.
        if (this.bons$cnbCoo49ElderSkips > 0) {
            --this.bons$cnbCoo49ElderSkips;
            // Skipped calls are counted against this cactem's level.
            CnbScans.countSkipped(this.cactem.m_9236_());
            return false;
        }
        // A true result leaves the counter at 0, so the check runs on every call while it keeps
        // succeeding.
        final boolean result = original.call();
        if (!result) {
            this.bons$cnbCoo49ElderSkips = CnbScans.BecomeElder.N - 1;
            if (!CnbScans.announcedElder()) CnbScans.announce(1);
        }
        return result;
    }
}
