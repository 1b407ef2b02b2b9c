package bons.furious.mixin.l2complements_coo49;

import bons.furious.patch.l2complements_coo49.BreakerSet;

import java.util.Set;
import java.util.UUID;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Swaps L2Complements's private breaker set for the one BreakerSet provides,
// right after the class is initialized. The field is shadowed as `@Mutable`
// so the final static can be reassigned.
@Mixin(targets = "dev.xkmc.l2complements.content.enchantment.digging.RangeDiggingEnchantment", remap = false)
public abstract class BreakerSetMixin {

    @Shadow
    @Final
    @Mutable
    private static Set<UUID> BREAKER;

    /**
     * Runs once per class load, at the end of the static initializer, after the stock code has
     * assigned BREAKER.
     */
    @Inject(method = "<clinit>", at = @At("RETURN"), require = 1, allow = 1)
    private static void bons$l2complements_coo49Breaker(CallbackInfo ci) {
        // When disabled, the stock set stays. The flag is read only here, so changing it later
        // does not swap the field.
        if (BreakerSet.enabled) BREAKER = BreakerSet.replace(BREAKER);
    }
}
