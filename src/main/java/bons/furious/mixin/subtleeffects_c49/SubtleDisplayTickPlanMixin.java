/*
 * Shortens Subtle Effects' client animateTick handler using what DisplayTickPlan already knows.
 * One wrapper replaces the handler's level block-state read with the state
 * DisplayTickStateCaptureMixin recorded, and reads normally when nothing was recorded. The other
 * lets DisplayTickPlan veto the geyser tick for a position. When DisplayTickPlan.SHADOW is set,
 * both still do the real work, count a check in SHADOW_CHECKS and report any disagreement through
 * shadowMismatch. The live result is then used, so shadow mode only observes.
 */
package bons.furious.mixin.subtleeffects_c49;

import bons.furious.patch.subtleeffects_c49.DisplayTickPlan;

import com.bawnorton.mixinsquared.TargetHandler;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Reuses and cross-checks SE's vanilla-sampled client display-tick state.
 */
@Mixin(value = ClientLevel.class, priority = 1500, remap = false)
public abstract class SubtleDisplayTickPlanMixin {

    @TargetHandler(
            mixin = "einstein.subtle_effects.mixin.client.ClientLevelMixin",
            name = "animateTick"
    )
    @WrapOperation(
            method = "@MixinSquared:Handler",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/multiplayer/ClientLevel;m_8055_(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/block/state/BlockState;"
            ),
            require = 0,
            expect = 0,
            allow = 1
    )
    private BlockState bons$seSampledState(ClientLevel level, BlockPos pos,
                                           Operation<BlockState> original) {
        // Reuse the remembered sampled state; in shadow mode read the level anyway and compare.
        BlockState remembered = DisplayTickPlan.reuse(level, pos);
        // Null means no state was remembered for this level and position, so the level is read as
        // usual.
        if (remembered == null) {
            return original.call(level, pos);
        }

        if (DisplayTickPlan.SHADOW) {
            BlockState live = original.call(level, pos);
            DisplayTickPlan.SHADOW_CHECKS.incrementAndGet();
            // An identity comparison; block states are shared per block and property combination,
            // so a different instance means a different state.
            if (live != remembered) {
                DisplayTickPlan.shadowMismatch(
                        "remembered " + remembered + " but the level holds " + live + " at " + pos
                );
            }
            // Returning the live state keeps shadow mode's behaviour identical to an unpatched
            // read.
            return live;
        }
        return remembered;
    }

    @TargetHandler(
            mixin = "einstein.subtle_effects.mixin.client.ClientLevelMixin",
            name = "animateTick"
    )
    @WrapOperation(
            method = "@MixinSquared:Handler",
            at = @At(
                    value = "INVOKE",
                    target = "Leinstein/subtle_effects/ticking/GeyserManager;tick(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/core/BlockPos;)V"
            ),
            require = 0,
            expect = 0,
            allow = 1
    )
    private void bons$seGeyserCheck(Level level, BlockState state, BlockPos pos,
                                    Operation<Void> original) {
        // A false answer means the geyser check cannot be skipped here, so it runs normally.
        if (!DisplayTickPlan.noGeyser(level, pos)) {
            original.call(level, state, pos);
            return;
        }

        // Outside shadow mode the geyser tick is simply dropped; in shadow mode it still runs, and
        // the geyser record count is compared before and after to show whether skipping it would
        // have lost a change.
        if (DisplayTickPlan.SHADOW) {
            int geysersBefore = DisplayTickPlan.geyserRecords();
            original.call(level, state, pos);
            DisplayTickPlan.SHADOW_CHECKS.incrementAndGet();
            if (DisplayTickPlan.geyserRecords() != geysersBefore) {
                DisplayTickPlan.shadowMismatch(
                        "a skipped geyser check changed the geyser records at " + pos
                );
            }
        }
    }
}
