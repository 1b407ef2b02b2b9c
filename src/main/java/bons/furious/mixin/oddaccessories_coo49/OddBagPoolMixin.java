/*
 * Routes the list built during the bag item's reward roll through OddBagPool.pool. It passes in
 * the stream, the original toList operation and the roll method's first local List, so pool
 * decides which list the roll then uses.
 */
package bons.furious.mixin.oddaccessories_coo49;

import bons.furious.patch.oddaccessories_coo49.OddBagPool;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.List;
import java.util.stream.Stream;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "net.oddaccessories.item.SuspiciousBagItem", remap = false)
public abstract class OddBagPoolMixin {

    /**
     * require = 1 and allow = 1 together demand exactly one matching toList call in rollReward.
     */
    @WrapOperation(
        method = "rollReward(Lnet/minecraft/util/RandomSource;)Lnet/minecraft/world/item/Item;",
        at = @At(value = "INVOKE", target = "Ljava/util/stream/Stream;toList()Ljava/util/List;"),
        require = 1,
        allow = 1)
    private static List bons$oddaccessoriesCoo49BagPool(Stream stream, Operation<List> operation,
                                                        @Local(ordinal = 0) List bagPool) {
        return OddBagPool.pool(stream, bagPool, operation);
    }
}
