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
 * <p>Strides {@code CactemEntity.FollowElderGoal.canUse()} ({@code m_8036_}): after the real
 * check returns false, the next {@code N-1} calls return false without running it, then the
 * real check runs again.
 */
@Mixin(targets = "com.cgessinger.creaturesandbeasts.entities.CactemEntity$FollowElderGoal",
        remap = false)
public abstract class CactemFollowElderScanMixin {

    @Shadow @Final private CactemEntity cactem;

    @Unique private int bons$cnbCoo49FollowSkips;

    @WrapMethod(method = "m_8036_()Z")
    private boolean bons$cnbCoo49FollowElderCanUse(final Operation<Boolean> original) {
        // While the flag is off, the real check runs every time and any pending skips stay
        // pending.
        if (!CnbScans.followElder) return original.call();
        // Each false from the real check buys N-1 false answers. With N = 3, that is two skipped
        // calls, then the real check again.
        if (this.bons$cnbCoo49FollowSkips > 0) {
            --this.bons$cnbCoo49FollowSkips;
            CnbScans.countSkipped(this.cactem.m_9236_());
            return false;
        }
        final boolean result = original.call();
        // A true result sets no skips.
        if (!result) {
            this.bons$cnbCoo49FollowSkips = CnbScans.FollowElder.N - 1;
            // Announces only while announcedFollow() reports false.
            if (!CnbScans.announcedFollow()) CnbScans.announce(2);
        }
        return result;
    }
}
