package bons.furious.mixin.fluidium_coo49;

import bons.furious.patch.fluidium_coo49.ClaimMemo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Bumps the shared {@link ClaimMemo} epoch whenever FTB Chunks registers or unregisters a claim, so
 * memoised claim queries are re-derived. The target is named by string, so FTB Chunks need not be
 * present.
 */
@Pseudo
@Mixin(targets = "dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl", remap = false, priority = 3000)
public abstract class FtbClaimEpochMixin {

    /**
     * Bumps at RETURN, after the claim has been recorded, so any query re-derived after the bump
     * sees it. The handlers need only CallbackInfo, not the target's arguments.
     */
    @Inject(
            method = "registerClaim(Ldev/ftb/mods/ftblibrary/math/ChunkDimPos;Ldev/ftb/mods/ftbchunks/api/ClaimedChunk;)V",
            at = @At("RETURN"), require = 1)
    private void bons$fluidiumClaimRegistered(CallbackInfo ci) {
        ClaimMemo.bump();
    }

    /**
     * The same ordering applies to removal, so the memo is re-derived after the claim is gone.
     */
    @Inject(
            method = "unregisterClaim(Ldev/ftb/mods/ftblibrary/math/ChunkDimPos;)V",
            at = @At("RETURN"), require = 1)
    private void bons$fluidiumClaimUnregistered(CallbackInfo ci) {
        ClaimMemo.bump();
    }
}
