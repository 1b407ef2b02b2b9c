package bons.furious.mixin.mysticalagriculture_coo49;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

/** Before CachedRecipe.check looks the recipe up, skips the lookup for the soul
 *  extraction type when SoulExtractorIdle reports no recipe for the container:
 *  the cached recipe is cleared and check returns false. In SHADOW mode the
 *  lookup result is handed to SoulExtractorIdle.shadow and check goes on. */
@Mixin(value = com.blakebr0.cucumber.inventory.CachedRecipe.class, remap = false)
public abstract class SoulRecipeScanMixin {
    @Shadow @Final private net.minecraft.world.item.crafting.RecipeType<?> type;
    @Shadow private net.minecraft.world.item.crafting.Recipe<?> recipe;

    /**
     * Injected just before the m_7465_ call, so the parts of check() before that call have already
     * run. require 0 lets loading continue if the call is not found.
     */
    @Inject(method = "check(Lnet/minecraft/world/Container;Lnet/minecraft/world/level/Level;)Z", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;m_7465_()Lnet/minecraft/world/item/crafting/RecipeManager;"), cancellable = true, require = 0, allow = 1)
    private void bons$mysticalagricultureSoulScan(net.minecraft.world.Container container, net.minecraft.world.level.Level level, org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<Boolean> cir) {
        // Raw type so it can be passed to the lookup and to none() without generic bounds.
        net.minecraft.world.item.crafting.RecipeType t = type;
        // Order matters: && stops at the first false, so none() runs only for the soul type and
        // only for a non-null type.
        if (bons.furious.patch.mysticalagriculture_coo49.SoulExtractorIdle.enabled && t == bons.furious.patch.mysticalagriculture_coo49.SoulExtractorIdle.soulType()
                  && t != null && bons.furious.patch.mysticalagriculture_coo49.SoulExtractorIdle.none(level, t, container)) {
            // SHADOW performs its own lookup and cancels nothing, so check() still goes on to its
            // original lookup afterwards.
            if (bons.furious.patch.mysticalagriculture_coo49.SoulExtractorIdle.SHADOW) bons.furious.patch.mysticalagriculture_coo49.SoulExtractorIdle.shadow(level.m_7465_().m_44015_(t, container, level));
            else { this.recipe = null; cir.setReturnValue(false); }
        }
    }
}
