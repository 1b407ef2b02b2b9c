package bons.furious.mixin.mcreator_pv_c49;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Carrier mixin without members; it only names the generated procedure
 * classes it targets.
 */
@Mixin(targets = {
        "net.mcreator.anotherflashlightmodport.procedures.FlashlightONItemInInventoryTickProcedure",
        "net.mcreator.anotherflashlightmodport.procedures.ShakelightONItemInInventoryProcedure"
}, remap = false)
public abstract class AnotherflashlightmodportPvCarrier {
}
