/*
 * Wraps one router mapAll call in NoiseChunk's constructor so that the visitor it runs with comes
 * from RouterMemo.firstPass, built from the constructor's own visitor and RandomState. The router
 * is still mapped by the original call.
 */
package bons.furious.mixin.terrain_router_c49;

import bons.furious.patch.terrain_router_c49.RouterMemo;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.RandomState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * A new NoiseChunk's first density pass (its mapAll of the random state's router) runs with the visitor
 * {@link RouterMemo#firstPass} gives.
 */
@Mixin(value = NoiseChunk.class, remap = false)
public abstract class NoiseChunkFirstPassMixin {
    /**
     * ordinal = 0 matches only the first such invoke, so later mapAll calls in the constructor
     * keep their own visitor. With require = 0, a constructor without this call loads unchanged.
     */
    @WrapOperation(method = "<init>", require = 0, at = @At(value = "INVOKE", ordinal = 0,
            target = "Lnet/minecraft/world/level/levelgen/NoiseRouter;m_224412_(Lnet/minecraft/world/level/levelgen/DensityFunction$Visitor;)Lnet/minecraft/world/level/levelgen/NoiseRouter;"))
    private NoiseRouter bons$firstPass(NoiseRouter router, DensityFunction.Visitor visitor, Operation<NoiseRouter> original,
                                      @Local(argsOnly = true) RandomState state) {
        // @Local(argsOnly = true) picks the RandomState from the constructor's parameters by type,
        // so exactly one parameter of that type must exist. Only the visitor argument is replaced;
        // router is passed through as received.
        return original.call(router, RouterMemo.firstPass(visitor, state));
    }
}
