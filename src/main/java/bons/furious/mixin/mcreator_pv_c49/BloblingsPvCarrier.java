package bons.furious.mixin.mcreator_pv_c49;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Carrier mixin without members; it only names the generated procedure
 * class it targets.
 */
@Mixin(targets = {
        "net.mcreator.bloblings.procedures.R_snaggle_tickProcedure"
}, remap = false)
public abstract class BloblingsPvCarrier {
}
