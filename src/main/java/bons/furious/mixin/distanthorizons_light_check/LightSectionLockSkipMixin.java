package bons.furious.mixin.distanthorizons_light_check;

import bons.furious.patch.distanthorizons_light_check.LightCheck;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.concurrent.locks.ReentrantLock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(
        targets = "com.seibel.distanthorizons.core.wrapperInterfaces.chunk.ChunkLightStorage$LightSection",
        remap = false)
public abstract class LightSectionLockSkipMixin {

    /**
     * While SKIP is set and announce() returns true, get and set continue as if the lock were
     * held, without locking it.
     */
    @WrapOperation(
            /* allow == 2 */
            method = {"get", "set"},
            at = @At(value = "INVOKE", target = "Ljava/util/concurrent/locks/ReentrantLock;tryLock()Z"),
            require = 2,
            allow = 2)
    private boolean bons$dhTryLock(ReentrantLock lock, Operation<Boolean> original) {
        if (LightCheck.SKIP && LightCheck.announce()) return true;
        return original.call(lock);
    }

    /**
     * Bypassed whenever SKIP is set, because unlocking a ReentrantLock this thread does not hold
     * throws IllegalMonitorStateException.
     */
    @WrapOperation(
            /* require == 2 */
            method = {"get", "set"},
            at = @At(value = "INVOKE", target = "Ljava/util/concurrent/locks/ReentrantLock;unlock()V"),
            require = 2)
    private void bons$dhUnlock(ReentrantLock lock, Operation<Void> original) {
        if (LightCheck.SKIP) return;
        original.call(lock);
    }
}
