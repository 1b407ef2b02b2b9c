package bons.furious.mixin.arsadditions_coo49;

import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Changes nothing: once it is applied, AaPlugin's postApply hands ClientLevel as it stands to
 * {@code AaParticleProbe.recordClientLevel}, which checks its particle method.
 */
@Mixin(value = ClientLevel.class, remap = false)
public abstract class AaClientLevelProbeMixin {
}
