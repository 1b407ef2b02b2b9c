package bons.furious.mixin.fluidium_coo49;

import bons.furious.patch.fluidium_coo49.ClaimMemo;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import me.kall.fluidium.common.integration.IChecker;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes the first {@code IChecker.isClaimed} call inside
 * {@code ClaimManager.isClaimed(Level, BlockPos)} through {@link ClaimMemo}. Only this one overload
 * is wrapped, so any other caller keeps the real check.
 */
@Mixin(targets = "me.kall.fluidium.common.integration.ClaimManager", remap = false)
public abstract class ClaimLookupMemoMixin {

    /**
     * require = 1 and allow = 1 make loading fail unless exactly one call site is wrapped, so a
     * change to ClaimManager shows up at startup.
     */
    @WrapOperation(
            method = "isClaimed(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;)Z",
            at = @At(value = "INVOKE", target = "Lme/kall/fluidium/common/integration/IChecker;isClaimed(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;)Z", ordinal = 0),
            require = 1, allow = 1)
    private static boolean bons$fluidiumClaimMemo(IChecker checker, Level level, BlockPos pos,
                                                  Operation<Boolean> original) {
        // The real IChecker call is passed on as original, so ClaimMemo decides when the real
        // check runs.
        return ClaimMemo.claimed(checker, level, pos, original);
    }
}
