/*
 * Wraps two kinds of call inside the modifyUseMethod handler that another mod's mixin adds to
 * StormsEdgeSwordItem. Each Scheduler.schedule call has its Runnable replaced by the one
 * SsoDash.task builds, tagged STORMS_EDGE. Each Player.m_20242_ call is run between a read of
 * m_20068_ and a call to SsoDash.gravity, so SsoDash learns both the state before the setter and
 * the state after it. Both wrappers use require = 0 and expect = 0, so if the handler is absent
 * the sword stays unpatched rather than failing.
 */
package bons.furious.mixin.simplyswordsoverhaul_coo49;

import bons.furious.patch.simplyswordsoverhaul_coo49.SsoDash;

import com.bawnorton.mixinsquared.TargetHandler;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.world.entity.player.Player;
import net.sweenus.simplyswords.item.custom.StormsEdgeSwordItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = StormsEdgeSwordItem.class, remap = false, priority = 1500)
public abstract class SsoStormsEdgeDashMixin {

    /**
     * allow = 3 caps how many schedule calls in the handler this may wrap.
     */
    @TargetHandler(mixin = "net.jrdemiurge.simplyswordsoverhaul.mixin.MixinStormsEdgeSword",
        name = "modifyUseMethod")
    @WrapOperation(method = "@MixinSquared:Handler",
            at = @At(value = "INVOKE",
                    target = "Lnet/jrdemiurge/simplyswordsoverhaul/scheduler/Scheduler;schedule(Ljava/lang/Runnable;II)V"),
            allow = 3,
            require = 0, expect = 0)
    private void bons$simplyswordsoverhaulCoo49StormsEdgeTask(Runnable task, int initialDelay, int period,
                                          Operation<Void> original,
                                          @Local(argsOnly = true) Player player) {
        // Same wrapping as the other swords, with STORMS_EDGE as the last SsoDash.task argument. Delay and
        // period pass through as given.
        original.call(SsoDash.task(player, task, period, SsoDash.STORMS_EDGE), initialDelay, period);
    }

    /**
     * allow = 1: only one m_20242_ call in the handler may be wrapped.
     */
    @TargetHandler(mixin = "net.jrdemiurge.simplyswordsoverhaul.mixin.MixinStormsEdgeSword",
        name = "modifyUseMethod")
    @WrapOperation(method = "@MixinSquared:Handler",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/player/Player;m_20242_(Z)V"),
            allow = 1,
            require = 0, expect = 0)
    private void bons$simplyswordsoverhaulCoo49StormsEdgeGravity(Player player, boolean noGravity,
                                          Operation<Void> original) {
        // Remember the previous no-gravity state so SsoDash can tell what changed.
        boolean hadNoGravity = player.m_20068_();
        // The setter runs first, with the handler's own argument left unchanged.
        original.call(player, noGravity);
        // Called after the setter, so the player already carries the new value when SsoDash
        // compares it with hadNoGravity.
        SsoDash.gravity(player, hadNoGravity);
    }
}
