/*
 * Caches a Mystical Agriculture crop's formatted display name per instance. The String.format call
 * inside getDisplayName is redirected. With CropNameKeys off it formats as before; otherwise the
 * per-crop field chooses between a stored name and a fresh CropNameKeys.format.
 */
package bons.furious.mixin.mysticalagriculture_coo49;

import com.blakebr0.mysticalagriculture.api.crop.Crop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = com.blakebr0.mysticalagriculture.api.crop.Crop.class, remap = false)
public abstract class CropNameKeyMixin {
    /**
     * Has three states: null before the first enabled call, NOT_PLAIN once the crop's class is
     * judged not plain, or the kept name, which is returned directly.
     */
    @Unique private String bons$mysticalagricultureNameKey;

    @Redirect(method = "getDisplayName()Lnet/minecraft/network/chat/Component;",
            at = @At(value = "INVOKE", target = "Ljava/lang/String;format(Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/String;"),
            require = 0, allow = 1)
    private String bons$mysticalagricultureCropName(String format, Object[] args) {
        if (!bons.furious.patch.mysticalagriculture_coo49.CropNameKeys.enabled) return String.format(format, args);
        String cached = bons$mysticalagricultureNameKey;
        // NOT_PLAIN is compared by reference as a marker; crops marked this way are formatted
        // afresh on every call.
        if (cached != null && cached != bons.furious.patch.mysticalagriculture_coo49.CropNameKeys.NOT_PLAIN) return cached;
        String name = bons.furious.patch.mysticalagriculture_coo49.CropNameKeys.format(format, args);
        // decided once per crop: keep the name for plain crop classes, otherwise mark it as not cacheable
        if (cached == null) bons$mysticalagricultureNameKey = bons.furious.patch.mysticalagriculture_coo49.CropNameKeys.plain(((Crop) (Object) this).getClass())
                ? bons.furious.patch.mysticalagriculture_coo49.CropNameKeys.kept(name)
                : bons.furious.patch.mysticalagriculture_coo49.CropNameKeys.NOT_PLAIN;
        return name;
    }
}
