/*
 * Wraps the CurioCompat.getItemAccess call inside YggdrasilRoot.curioTick, so FtRoot.itemAccess
 * decides the list curioTick gets back from that call. Along with the entity and the original
 * call, it receives the ItemStack argument passed to curioTick.
 */
package bons.furious.mixin.fallentraits_coo49;

import bons.furious.patch.fallentraits_coo49.FtRoot;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "net.kayn.fallen_traits.content.item.curio.YggdrasilRoot", remap = false)
public abstract class FtRootSlotListMixin {
    /**
     * The raw List matches the erased return type of getItemAccess. Require and allow of 1 make
     * loading fail unless exactly one such call is found.
     */
    @WrapOperation(method = "curioTick(Ltop/theillusivec4/curios/api/SlotContext;Lnet/minecraft/world/item/ItemStack;)V",
            at = @At(value = "INVOKE", target = "Ldev/xkmc/l2hostility/compat/curios/CurioCompat;getItemAccess(Lnet/minecraft/world/entity/LivingEntity;)Ljava/util/List;"),
            require = 1, allow = 1)
    private List bons$fallentraitsCoo49RootSlotList(LivingEntity entity, Operation<List> original, @Local(argsOnly = true) ItemStack stack) {
        return FtRoot.itemAccess(entity, original, stack);
    }
}
