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
 * Routes the entity scan in the {@code canUse} of goety's summon spell goals through
 * {@link GoetySummonScans} when the parent summon test fails.
 */
@Mixin(
        targets = {
                "com.Polarice3.Goety.common.entities.neutral.AbstractNecromancer$SummonZombieSpell",
                "com.Polarice3.Goety.common.entities.neutral.AbstractCairnNecromancer$SummonServantSpell",
                "com.Polarice3.Goety.common.entities.neutral.AbstractMossyNecromancer$SummonServantSpell",
                "com.Polarice3.Goety.common.entities.neutral.AbstractWitherNecromancer$SummonServantSpell",
                "com.Polarice3.Goety.common.entities.neutral.DrownedNecromancer$SummonServantSpell"
        },
        remap = false)
public abstract class GoetySummonScanMixin extends AbstractNecromancer.SummoningSpellGoal {

    /** Stashed parent verdict: 0 none, 1 passed, -1 failed. */
    @Unique private int bons$goetySummonParent;

    // Needed only so this class compiles against the inner superclass, which takes its outer
    // necromancer. Each target class gets its own copy of the stash field.
    GoetySummonScanMixin(final AbstractNecromancer necromancer) {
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
    private List bons$goetySummonScan(final Level level, final Class<?> entityType,
            final AABB box, final Predicate<?> predicate, final Operation<List> original) {
        // Clear the stash so the parent test later in canUse runs for real.
        if (!GoetySummonScans.goety) {
            this.bons$goetySummonParent = 0;
            return original.call(level, entityType, box, predicate);
        }
        // This runs before canUse reaches its own parent call. The wrapper below reads and clears
        // the verdict, so the parent test runs once per canUse. If a target made the parent call
        // first, the stash would still be 0 there and both tests would run.
        final boolean parent = super.m_8036_();
        this.bons$goetySummonParent = parent ? 1 : -1;
        if (parent) {
            return original.call(level, entityType, box, predicate);
        }
        // Kind 0 marks the goety caller; the draugr mixin passes 1.
        return GoetySummonScans.idle(GoetySummonScans.GOETY, level, entityType, box,
                predicate, original);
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
    private boolean bons$goetySummonParentTest(
            @Coerce final AbstractNecromancer.SummoningSpellGoal instance,
            final Operation<Boolean> original) {
        // Clear first, so one verdict never answers a later canUse.
        final int stash = this.bons$goetySummonParent;
        this.bons$goetySummonParent = 0;
        // No verdict, or the toggle was turned off after the scan: run the real test.
        if (stash == 0 || !GoetySummonScans.goety) {
            return original.call(instance);
        }
        // 1 answers true, -1 answers false.
        return stash > 0;
    }

}
