package bons.furious.mixin.terrain_router_c49;

import bons.furious.patch.terrain_router_c49.RouterMemo;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.level.levelgen.DensityFunction;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Routes the holder's visitor resolution through {@link RouterMemo#holder}, which decides
 * whether to run the original or hand back a memoized result.
 */
@Mixin(targets = "net.minecraft.world.level.levelgen.DensityFunctions$HolderHolder", remap = false)
public abstract class HolderHolderMemoMixin {

    /**
     * The whole method is wrapped, so RouterMemo receives the holder, the visitor and the original
     * call together, and it can return without running the original at all.
     */
    @WrapMethod(method = "m_207456_")
    private DensityFunction bons$sharedHolderMemo(DensityFunction.Visitor visitor,
                                                  Operation<DensityFunction> mapAll) {
        return RouterMemo.holder(this, visitor, mapAll);
    }
}
