package bons.furious.mixin.alexscaves_dimension_gate;

import bons.furious.patch.alexscaves_dimension_gate.DimensionGate;

import com.bawnorton.mixinsquared.TargetHandler;
import com.github.alexmodguy.alexscaves.server.config.BiomeGenerationConfig;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Priority 1500 applies this after default-priority (1000) mixins, so a handler that they merge
 * exists when it is targeted.
 */
@Mixin(value = MultiNoiseBiomeSource.class, priority = 1500, remap = false)
public abstract class AlexsCavesHandlerGateMixin
{
    /** This source's latest decision. Null until the first one is made. */
    @Unique private volatile DimensionGate.Decision bons$acGate;

    /** Asks the gate for a decision, passing the previous one, and stores the result. */
    @Unique
    private DimensionGate.Decision bons$acGateDecision()
    {
        // The previous decision goes in, so the gate can reuse or replace it. The lambda reads
        // each noise condition's dimension list through the accessor.
        DimensionGate.Decision d = DimensionGate.decide(bons$acGate, DimensionGate.lastDimension(this),
                BiomeGenerationConfig.BIOMES.values(),
                c -> ((ConditionDimensionsAccessor) c).bons$acDimensions());
        // Stored so the RETURN check can read this decision without deciding again.
        bons$acGate = d;
        return d;
    }

    /**
     * Skips Alex's Caves' biome handler when the gate says so; when the handler
     * is absent nothing is injected.
     */
    @TargetHandler(mixin = "com.github.alexmodguy.alexscaves.mixin.MultiNoiseBiomeSourceMixin",
                   name = "citadel_getNoiseBiomeCoords")
    @Inject(method = "@MixinSquared:Handler", at = @At("HEAD"), cancellable = true, require = 0, expect = 0)
    private void bons$acGateHead(int biomeX, int biomeY, int biomeZ, Climate.Sampler sampler,
                                 CallbackInfoReturnable<Holder<Biome>> cir, CallbackInfo ci2)
    {
        // When the gate is off, nothing is decided or counted, and the handler always runs.
        if (!DimensionGate.ON) return;
        boolean skip = bons$acGateDecision().skip();
        // Counted even when ACTIVE is false, so skip decisions can be tallied without cancelling
        // anything.
        DimensionGate.count(skip);
        if (skip && DimensionGate.ACTIVE)
        {
            // Returns from the handler before its body runs, so it sets no result on cir and the
            // original method carries on.
            ci2.cancel();
        }
    }

    /** VERIFY ONLY: report a skip decision where the handler still supplied a result. */
    @TargetHandler(mixin = "com.github.alexmodguy.alexscaves.mixin.MultiNoiseBiomeSourceMixin",
                   name = "citadel_getNoiseBiomeCoords")
    @Inject(method = "@MixinSquared:Handler", at = @At("RETURN"), require = 0, expect = 0)
    private void bons$acGateVerify(int biomeX, int biomeY, int biomeZ, Climate.Sampler sampler,
                                   CallbackInfoReturnable<Holder<Biome>> cir, CallbackInfo ci2)
    {
        if (!DimensionGate.VERIFY) return;
        // Reads the stored decision. It is null until a HEAD call has decided at least once.
        DimensionGate.Decision d = bons$acGate;
        // A cancelled cir means the handler supplied its own biome, so a skip decision here would
        // have dropped a result.
        if (d != null && d.skip() && cir.isCancelled())
            DimensionGate.wrong(DimensionGate.lastDimension(this), biomeX, biomeY, biomeZ);
    }
}
