package bons.furious.mixin.cnb_coo49;

import bons.furious.patch.cnb_coo49.CnbScans;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/**
 * Patch cnb_coo49.
 *
 * <p>Strides {@code CactemEntity.TradeGoal.canUse()} ({@code m_8036_}) while the cactem is idle
 * (no item and no target): after an idle call finds no item, the next {@code N-1} idle calls
 * return false without running the real check.
 */
@Mixin(targets = "com.cgessinger.creaturesandbeasts.entities.CactemEntity$TradeGoal",
        remap = false)
public abstract class CactemTradeScanMixin {

    @Shadow protected net.minecraft.world.entity.item.ItemEntity itemInstance;
    @Shadow @Final protected com.cgessinger.creaturesandbeasts.entities.CactemEntity entityIn;

    @Unique private int bons$cnbCoo49TradeSkips;

    @WrapMethod(method = "m_8036_()Z")
    private boolean bons$cnbCoo49TradeCanUse(final Operation<Boolean> original) {
        if (!CnbScans.trade) return original.call();
        // Idle is read before the real check, because the real check can set itemInstance.
        final boolean idle = this.itemInstance == null
                && this.entityIn.m_5448_() == null;
        // A non-idle call always runs the real check and leaves the counter untouched.
        if (idle && this.bons$cnbCoo49TradeSkips > 0) {
            --this.bons$cnbCoo49TradeSkips;
            CnbScans.countSkipped(this.entityIn.m_9236_());
            return false;
        }
        final boolean result = original.call();
        // Skips are set whenever the cactem was idle and still has no item, even if the real check
        // returned true.
        if (idle && this.itemInstance == null) {
            // With N = 5, four idle calls are skipped before the next real check.
            this.bons$cnbCoo49TradeSkips = CnbScans.Trade.N - 1;
            if (!CnbScans.announcedTrade()) CnbScans.announce(4);
        }
        return result;
    }
}
