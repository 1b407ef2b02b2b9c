package bons.furious.mixin.alexscaves_dimension_gate;

import com.github.alexmodguy.alexscaves.server.config.BiomeGenerationNoiseCondition;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads the dimension list of an Alex's Caves noise condition. */
@Mixin(value = BiomeGenerationNoiseCondition.class, remap = false)
public interface ConditionDimensionsAccessor
{
    /**
     * remap false keeps the field name "dimensions" exactly as written, with no mapping.
     */
    @Accessor(value = "dimensions", remap = false)
    List<String> bons$acDimensions();
}
