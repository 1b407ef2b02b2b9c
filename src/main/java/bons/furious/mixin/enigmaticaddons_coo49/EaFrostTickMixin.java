package bons.furious.mixin.enigmaticaddons_coo49;

import bons.furious.patch.enigmaticaddons_coo49.FrostSkip;

import com.bawnorton.mixinsquared.TargetHandler;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Enigmatic frost: wraps the canFreeze call inside the tickMix handler of EnigmaticAddons'
 * MixinLivingEntity and lets FrostSkip decide the result. require = 0, expect = 0, allow = 1 keep a
 * missing target non-fatal. */
@Mixin(value = LivingEntity.class, priority = 1500, remap = false)
public abstract class EaFrostTickMixin {
    /**
     * MixinSquared points this at the tickMix handler that EnigmaticAddons' mixin adds, not at a
     * vanilla LivingEntity method.
     */
    @TargetHandler(
            mixin = "auviotre.enigmatic.addon.mixin.MixinLivingEntity",
            name = "tickMix"
    )
    @WrapOperation(
            method = "@MixinSquared:Handler",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_142079_()Z"),
            require = 0,
            expect = 0,
            allow = 1
    )
    private boolean bons$enigmaticaddonsCoo49IdleFrost(LivingEntity self, Operation<Boolean> original) {
        // FrostSkip gets the original operation, so it decides whether the real canFreeze runs at
        // all.
        return FrostSkip.canFreeze(self, original);
    }
}
