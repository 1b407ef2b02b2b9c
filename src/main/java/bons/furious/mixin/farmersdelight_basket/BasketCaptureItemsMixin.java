/*
 * Replaces BasketBlockEntity.getCaptureItems with a call to BasketQuery.captureItems. That method
 * receives the original as an Operation and decides whether and how to run it.
 */
package bons.furious.mixin.farmersdelight_basket;

import bons.furious.patch.farmersdelight_basket.BasketQuery;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;

import vectorwing.farmersdelight.common.block.entity.Basket;
import vectorwing.farmersdelight.common.block.entity.BasketBlockEntity;

// Routes the basket's item capture query through BasketQuery.
@Mixin(value = BasketBlockEntity.class, remap = false)
public abstract class BasketCaptureItemsMixin {

    @WrapMethod(method = "getCaptureItems(Lnet/minecraft/world/level/Level;Lvectorwing/farmersdelight/common/block/entity/Basket;I)Ljava/util/List;")
    private static List<ItemEntity> bons$captureItems(Level level, Basket basket, int facing, Operation<List<ItemEntity>> original) {
        // All three arguments pass through unchanged. The list returned is exactly the one
        // BasketQuery gives back, with no filtering or copying here.
        return BasketQuery.captureItems(level, basket, facing, original);
    }
}
