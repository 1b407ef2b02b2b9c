/*
 * Reaches, through MixinSquared, into the modifyUseMethod handler that another mod's mixin adds to
 * EmberlashSwordItem, and wraps each Scheduler.schedule call inside it. The Runnable being
 * scheduled is swapped for the one SsoDash.task builds from the handler's Player argument, the
 * original task, the period and the EMBERLASH tag. The initial delay and period reach the
 * scheduler unchanged.
 */
package bons.furious.mixin.simplyswordsoverhaul_coo49;

import bons.furious.patch.simplyswordsoverhaul_coo49.SsoDash;

import com.bawnorton.mixinsquared.TargetHandler;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.world.entity.player.Player;
import net.sweenus.simplyswords.item.custom.EmberlashSwordItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = EmberlashSwordItem.class, remap = false, priority = 1500)
public abstract class SsoEmberlashDashMixin {

    /**
     * With require = 0 and expect = 0, a missing handler or schedule call leaves the sword
     * unpatched instead of stopping startup. allow = 4 caps the wrapped schedule calls at four.
     */
    @TargetHandler(mixin = "net.jrdemiurge.simplyswordsoverhaul.mixin.MixinEmberlashSword",
        name = "modifyUseMethod")
    @WrapOperation(method = "@MixinSquared:Handler",
            at = @At(value = "INVOKE",
                    target = "Lnet/jrdemiurge/simplyswordsoverhaul/scheduler/Scheduler;schedule(Ljava/lang/Runnable;II)V"),
            allow = 4,
            require = 0, expect = 0)
    private void bons$simplyswordsoverhaulCoo49EmberlashTask(Runnable task, int initialDelay, int period,
                                          Operation<Void> original,
                                          @Local(argsOnly = true) Player player) {
        // Only the Runnable is replaced, so the scheduler still owns timing while SsoDash decides
        // what each tick does.
        original.call(SsoDash.task(player, task, period, SsoDash.EMBERLASH), initialDelay, period);
    }
}
