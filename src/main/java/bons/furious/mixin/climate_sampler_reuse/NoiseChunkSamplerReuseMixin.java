package bons.furious.mixin.climate_sampler_reuse;

import bons.furious.patch.climate_sampler_reuse.SamplerReuse;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;

import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.NoiseRouter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Patch climate_sampler_reuse. Wraps {@code NoiseChunk#m_224359_}, which builds a climate
 * {@code Sampler} from a {@code NoiseRouter} and a list of spawn parameter points, and keeps
 * the last built sampler together with the inputs it was built from.
 *
 * <p>When reuse is active and the same router and spawn list (by identity) come in again, the
 * kept sampler is handed back instead of building a new one. Any other input builds a fresh
 * sampler, which then becomes the kept one. {@code made}/{@code served} are counters only.
 */
@Mixin(value = NoiseChunk.class, remap = false)
public abstract class NoiseChunkSamplerReuseMixin {

    /**
     * Only one sampler is kept per chunk. A miss always replaces it, so alternating inputs such as
     * (A,S), (B,S), (A,S) rebuild on every call.
     */
    @Unique private Climate.Sampler bons$keptSampler;       // sampler built from the keyed router+spawn
    @Unique private Object bons$keptSamplerRouter;          // router identity the kept sampler is keyed on
    @Unique private Object bons$keptSamplerSpawn;           // spawn identity the kept sampler is keyed on

    @WrapMethod(method = "m_224359_")
    private Climate.Sampler bons$oneSampler(final NoiseRouter router, final List<Climate.ParameterPoint> spawn,
                                            final Operation<Climate.Sampler> original) {
        // Key on the exact inputs of the sampler build, by identity: a different router or
        // spawn list never matches, so a hit always hands back a sampler built from the same
        // inputs.
        final Climate.Sampler kept = this.bons$keptSampler;
        // A null kept sampler means nothing has been built yet. With ACTIVE false, every call
        // builds, and the result still becomes the kept sampler.
        if (kept != null && SamplerReuse.ACTIVE
                && this.bons$keptSamplerRouter == router && this.bons$keptSamplerSpawn == spawn) {
            SamplerReuse.served();
            return kept;
        }
        // Router, spawn and sampler are stored together after the build, so the key always matches
        // the kept sampler.
        final Climate.Sampler built = original.call(router, spawn);
        this.bons$keptSampler = built;
        this.bons$keptSamplerRouter = router;
        this.bons$keptSamplerSpawn = spawn;
        // Counts builds whether reuse is active or not.
        SamplerReuse.made();
        return built;
    }
}
