package bons.furious.mixin.mcreator_pv_c49;

import org.spongepowered.asm.mixin.Mixin;

/**
 * The string must match the mod's fully qualified class name exactly.
 */
@Mixin(targets = {
        "net.particleeffects.procedures.ShakeProcedure"
}, remap = false)
// Empty mixin: it only makes this procedure class a mixin target and carries no logic of its own.
public abstract class ParticlepresetsPvCarrier {
}
