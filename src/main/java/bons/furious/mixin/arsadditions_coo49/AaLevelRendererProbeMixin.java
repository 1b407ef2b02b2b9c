package bons.furious.mixin.arsadditions_coo49;

import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Changes nothing: once it is applied, AaPlugin's postApply hands LevelRenderer as it stands to
 * {@code AaParticleProbe.recordLevelRenderer}, which checks its particle methods.
 */
@Mixin(value = LevelRenderer.class, remap = false)
public abstract class AaLevelRendererProbeMixin {
}
