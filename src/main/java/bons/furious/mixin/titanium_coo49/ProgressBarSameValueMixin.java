/*
 * Cancels ProgressBarComponent.setProgress when TitaniumProgress.enabled is on and the new value
 * equals the shadowed progress field, and counts every such skip through TitaniumProgress.skipped.
 */
package bons.furious.mixin.titanium_coo49;

import bons.furious.patch.titanium_coo49.TitaniumProgress;

import com.hrznstudio.titanium.component.progress.ProgressBarComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ProgressBarComponent.class, remap = false)
public abstract class ProgressBarSameValueMixin {

    @Shadow private int progress;

    @Inject(
            method = "setProgress(I)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 1,
            allow = 1
    )
    private void bons$titaniumProgressSameValue(int newProgress, CallbackInfo callback) {
        // Example: with progress at 40, setProgress(40) is cancelled and counted, while
        // setProgress(41) runs the original body.
        if (TitaniumProgress.enabled && newProgress == this.progress) {
            TitaniumProgress.skipped();
            callback.cancel();
        }
    }
}
