package bons.furious.mixin.mcreator_pv_c49;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Carrier mixin without members; it only names the generated procedure
 * classes it targets.
 */
@Mixin(targets = {
        "net.mcreator.callofyucutan.procedures.AhPuchIdolOnTickUpdateProcedure",
        "net.mcreator.callofyucutan.procedures.KukulkanIdolOnTickUpdateProcedure"
}, remap = false)
public abstract class CallOfYucutanPvCarrier {
}
