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
 * <p>Strides {@code ConvertItemGoal.canUse()} ({@code m_8036_}) while the entity is idle
 * ({@code m_21825_()} false and no item): after an idle call finds no item, the next
 * {@code N-1} idle calls return false without running the real check.
 */
@Mixin(targets = "com.cgessinger.creaturesandbeasts.entities.ai.ConvertItemGoal",
        remap = false)
public abstract class SporelingConvertScanMixin {

    @Shadow protected net.minecraft.world.entity.item.ItemEntity itemInstance;
    @Shadow @Final protected com.cgessinger.creaturesandbeasts.entities.SporelingEntity entityIn;

    @Unique private int bons$cnbCoo49ConvertSkips;

    @WrapMethod(method = "m_8036_()Z")
    private boolean bons$cnbCoo49ConvertCanUse(final Operation<Boolean> original) {
        if (!CnbScans.convert) return original.call();
        // A true m_21825_() or a held item makes the call non-idle. Such calls always run the real
        // check and do not use up skips.
        final boolean idle = !this.entityIn.m_21825_() && this.itemInstance == null;
        if (idle && this.bons$cnbCoo49ConvertSkips > 0) {
            --this.bons$cnbCoo49ConvertSkips;
            CnbScans.countSkipped(this.entityIn.m_9236_());
            return false;
        }
        final boolean result = original.call();
        // itemInstance is re-read after the real check. Skips are set only if it is still null,
        // whatever the result was.
        if (idle && this.itemInstance == null) {
            // With N = 2, one idle call is skipped between real checks.
            this.bons$cnbCoo49ConvertSkips = CnbScans.Convert.N - 1;
            if (!CnbScans.announcedConvert()) CnbScans.announce(5);
        }
        return result;
    }
}
