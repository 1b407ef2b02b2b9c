/*
 * Redirects two lookups in L2Archery's FOV event handler: BowData.of goes to BowFov.data and
 * BowData.getConfig goes to BowFov.config, static helpers that take the same arguments as the
 * calls they replace and return their value to the handler.
 */
package bons.furious.mixin.l2archery_coo49;

import bons.furious.patch.l2archery_coo49.BowFov;

import dev.xkmc.l2archery.content.item.BowData;
import dev.xkmc.l2archery.content.item.GenericBowItem;
import dev.xkmc.l2archery.content.item.IBowConfig;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

// routes the FOV handler's bow data and config lookups through BowFov.
@SuppressWarnings("target")
@Mixin(targets = "dev.xkmc.l2archery.events.GenericEventHandler", remap = false)
public abstract class BowFovMemoMixin {

    /**
     * require 1 with allow 1 means loading fails unless fov contains exactly one BowData.of call.
     */
    @Redirect(method = "fov(Lnet/minecraftforge/client/event/ComputeFovModifierEvent;)V",
            at = @At(value = "INVOKE",
                    target = "Ldev/xkmc/l2archery/content/item/BowData;of(Ldev/xkmc/l2archery/content/item/GenericBowItem;Lnet/minecraft/world/item/ItemStack;)Ldev/xkmc/l2archery/content/item/BowData;"),
            require = 1, allow = 1)
    private static BowData bons$l2archery_coo49FovData(final GenericBowItem bow, final ItemStack stack) {
        return BowFov.data(bow, stack);
    }

    /**
     * allow 2 accepts up to two getConfig calls in fov, and each one found is sent to
     * BowFov.config.
     */
    @Redirect(method = "fov(Lnet/minecraftforge/client/event/ComputeFovModifierEvent;)V",
            at = @At(value = "INVOKE", target = "Ldev/xkmc/l2archery/content/item/BowData;getConfig()Ldev/xkmc/l2archery/content/item/IBowConfig;"),
            require = 1, allow = 2)
    private static IBowConfig bons$l2archery_coo49FovConfig(final BowData data) {
        return BowFov.config(data);
    }
}
