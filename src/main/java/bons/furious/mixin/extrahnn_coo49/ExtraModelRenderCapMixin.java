package bons.furious.mixin.extrahnn_coo49;

import bons.furious.patch.extrahnn_coo49.ModelRenderCap;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalIntRef;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.shadowsoffire.hostilenetworks.data.DataModel;

import net.lmor.extrahnn.client.ExtraDataModelItemStackRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Remap is off, so the method and call descriptors below must match runtime names exactly. require
 * and allow of 1 make loading fail unless the call matches exactly once.
 */
@Mixin(
        targets = "net.lmor.extrahnn.client.ExtraDataModelItemStackRenderer",
        remap = false
)
public abstract class ExtraModelRenderCapMixin {
    // Only performs the inventory entity render when ModelRenderCap allows it.
    @WrapOperation(
            method = "m_108829_(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemDisplayContext;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/lmor/extrahnn/client/ExtraDataModelItemStackRenderer;renderEntityInInventory(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/world/item/ItemDisplayContext;Lnet/minecraft/world/entity/LivingEntity;Ldev/shadowsoffire/hostilenetworks/data/DataModel;I)V"
            ),
            require = 1, allow = 1
    )
    private void bons$extrahnn_coo49Cap(ExtraDataModelItemStackRenderer self,
                                             PoseStack ms, ItemDisplayContext transformType,
                                             LivingEntity le, DataModel data, int argb,
                                             Operation<Void> original, @Share("drawn") LocalIntRef drawn) {
        // draws() gets the model entity's index in this render call, counted from zero; when it is
        // false, the call is skipped and no entity is drawn. Otherwise every argument is passed
        // through unchanged.
        if (ModelRenderCap.draws(drawn.get())) {
            drawn.set(drawn.get() + 1);
            original.call(self, ms, transformType, le, data, argb);
        }
    }
}
