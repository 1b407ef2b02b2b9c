package bons.furious.mixin.dungeonsdelight_coo49;

import bons.furious.patch.dungeonsdelight_coo49.TenacityIntervalHolder;
import bons.furious.patch.dungeonsdelight_coo49.TenacityIntervals;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.player.Player;
import net.yirmiri.dungeonsdelight.common.effect.TenacityEffect;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = TenacityEffect.class, remap = false)
public abstract class TenacityIntervalRecordMixin {
    /**
     * Both callers still get the interval unchanged; the value is also copied onto the player so
     * the per-entity tick check can reuse it.
     */
    @WrapOperation(method = {"m_6742_", "m_6385_"},
            at = @At(value = "INVOKE",
                    target = "Lnet/yirmiri/dungeonsdelight/common/effect/TenacityEffect;"
                            + "getInterval(Lnet/minecraft/world/entity/player/Player;)I"),
            require = 2, allow = 2)
    private int bons$recordOwnInterval(Player player, Operation<Integer> original) {
        int interval = original.call(player);
        // Recorded only while enabled, so turning it off leaves the last stored value in place.
        if (TenacityIntervals.enabled && player instanceof TenacityIntervalHolder h) {
            h.bons$setTenacityInterval(interval);
        }
        return interval;
    }
}
