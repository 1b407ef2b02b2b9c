/*
 * Adds four per-wave fields so each CustomWaveEntity remembers, separately for the fire and lava
 * sweeps, whether a sweep was recorded and at which block. The HEAD hooks cancel a sweep that
 * already ran at the current block, and the RETURN hooks record the block after a sweep completes.
 */
package bons.furious.mixin.refinedmod_coo49;

import bons.furious.patch.refinedmod_coo49.RefinedFixes;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.refinedrain.refinedmod.entity.spells.CustomWaveEntity", remap = false)
public abstract class RefinedWaveLeanScanMixin {

    /** Whether each sweep has run, and the block it last ran at. */
    @Unique
    private boolean bons$refinedmodCoo49FireSwept;

    /**
     * Kept apart from the fire flag so running one sweep never causes the other to be skipped.
     */
    @Unique
    private boolean bons$refinedmodCoo49LavaSwept;

    /**
     * Holds the value from sweepBlock and is read only after the fire flag is true, so its default
     * 0 is never compared.
     */
    @Unique
    private long bons$refinedmodCoo49FireBlock;

    /**
     * Holds the lava sweep's block and is read only after the lava flag is set.
     */
    @Unique
    private long bons$refinedmodCoo49LavaBlock;

    // require=1 — each sweep assertable at apply.  Skip = already ran at this block;
    // run = first sweep, or the wave moved onto another block.
    @Inject(method = "extinguishNearbyFires()V", at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private void bons$refinedmodCoo49LeanFireHead(CallbackInfo ci) {
        // The flag is tested first, so sameBlock is not called before any block has been stored.
        if (bons$refinedmodCoo49FireSwept
                && RefinedFixes.sameBlock((Entity) (Object) this, bons$refinedmodCoo49FireBlock)) {
            ci.cancel();
        }
    }

    @Inject(method = "extinguishNearbyFires()V", at = @At("RETURN"), require = 1)
    private void bons$refinedmodCoo49LeanFireDone(CallbackInfo ci) {
        // Only remember the sweep when lean terrain scanning is enabled.
        if (!RefinedFixes.leanTerrainScan) return;
        // The value stored here must match what sameBlock compares against on the next HEAD check.
        bons$refinedmodCoo49FireBlock = RefinedFixes.sweepBlock((Entity) (Object) this);
        bons$refinedmodCoo49FireSwept = true;
    }

    @Inject(method = "convertLavaToCobblestone()V", at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private void bons$refinedmodCoo49LeanLavaHead(CallbackInfo ci) {
        if (bons$refinedmodCoo49LavaSwept
                && RefinedFixes.sameBlock((Entity) (Object) this, bons$refinedmodCoo49LavaBlock)) {
            ci.cancel();
        }
    }

    @Inject(method = "convertLavaToCobblestone()V", at = @At("RETURN"), require = 1)
    private void bons$refinedmodCoo49LeanLavaDone(CallbackInfo ci) {
        // With leanTerrainScan off, nothing new is recorded.
        if (!RefinedFixes.leanTerrainScan) return;
        bons$refinedmodCoo49LavaBlock = RefinedFixes.sweepBlock((Entity) (Object) this);
        bons$refinedmodCoo49LavaSwept = true;
    }
}
