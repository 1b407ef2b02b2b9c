/*
 * Runs when each Sound constructor returns, and can set the final boolean field f_119775_ to true
 * depending on TimmStreamMusic.shouldStream.
 */
package bons.furious.mixin.timm_c49;

import bons.furious.patch.timm_c49.TimmStreamMusic;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Sound.class, remap = false)
public abstract class TimmSoundStreamMixin {
    @Shadow @Final private ResourceLocation f_119770_;
    @Shadow @Final @Mutable private boolean f_119775_;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void bons$timmC49StreamSongs(CallbackInfo callback) {
        // The field only ever moves from false to true; when it is already true, shouldStream is
        // not called.
        if (!f_119775_ && TimmStreamMusic.shouldStream(false, f_119770_)) {
            f_119775_ = true;
        }
    }
}
