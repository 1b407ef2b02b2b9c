package bons.furious.mixin.goety_summon_coo49;

import bons.furious.patch.goety_summon_coo49.GoetySummonScans;

import com.Polarice3.Goety.common.entities.neutral.AbstractNecromancer;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;

/**
 * Routes the entity scan in goetycataclysm's draugr {@code SummonServantSpell#canUse} through
 * {@link GoetySummonScans} when the parent summon test fails.
 */
@Mixin(
        targets = "com.Polarice3.goety_cataclysm.common.entities.neutral.AbstractDraugrNecromancer$SummonServantSpell",
        remap = false)
public abstract class GcDraugrSummonScanMixin extends AbstractNecromancer.SummoningSpellGoal {

    /** Stashed parent verdict: 0 none, 1 passed, -1 failed. */
    @Unique private int bons$goetySummonDraugrParent;

    /**
     * Needed only so this class compiles against the inner superclass, which takes its outer
     * necromancer.
     */
    GcDraugrSummonScanMixin(final AbstractNecromancer necromancer) {
        necromancer.super();
    }

    /**
     * Runs the parent test ahead of the scan and stashes its verdict. If it passes, the scan
     * runs as before; otherwise the scan is served by {@link GoetySummonScans#idle}.
     */
    @WrapOperation(
            method = "m_8036_()Z",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;m_6443_(Ljava/lang/Class;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Ljava/util/List;"),
            require = 1,
            allow = 1)
    private List bons$goetycataclysmDraugrSummonScan(final Level level, final Class<?> entityType,
            final AABB box, final Predicate<?> predicate, final Operation<List> original) {
        // Clear the stash so the parent test later in canUse runs for real.
        if (!GoetySummonScans.cataclysm) {
            this.bons$goetySummonDraugrParent = 0;
            return original.call(level, entityType, box, predicate);
        }
        // This runs before canUse reaches its own parent call. The wrapper below reads and clears
        // the verdict, so the parent test runs once per canUse.
        final boolean parent = super.m_8036_();
        this.bons$goetySummonDraugrParent = parent ? 1 : -1;
        if (parent) {
            return original.call(level, entityType, box, predicate);
        }
        // Kind 1 marks the cataclysm caller; the goety mixin passes 0.
        return GoetySummonScans.idle(GoetySummonScans.CATACLYSM, level, entityType,
                box, predicate, original);
    }

    /**
     * Answers the parent test from the stashed verdict, if any, instead of running it again.
     */
    @WrapOperation(
            method = "m_8036_()Z",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/Polarice3/Goety/common/entities/neutral/AbstractNecromancer$SummoningSpellGoal;m_8036_()Z"),
            require = 1,
            allow = 1)
    private boolean bons$goetycataclysmDraugrParentTest(
            @Coerce final AbstractNecromancer.SummoningSpellGoal instance,
            final Operation<Boolean> original) {
        // Clear first, so one verdict never answers a later canUse.
        final int stash = this.bons$goetySummonDraugrParent;
        this.bons$goetySummonDraugrParent = 0;
        // No verdict, or the toggle was turned off after the scan: run the real test.
        if (stash == 0 || !GoetySummonScans.cataclysm) {
            return original.call(instance);
        }
        // 1 answers true, -1 answers false.
        return stash > 0;
    }
}
