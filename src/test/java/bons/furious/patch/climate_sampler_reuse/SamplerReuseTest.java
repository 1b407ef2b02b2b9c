/*
 * Drives the private wrapper bons$oneSampler on a NoiseChunkSamplerReuseMixin subclass, passing a
 * recording Operation in place of the real sampler build. A chunk keeps only the last sampler it
 * built and hands it back only when the same router and the same spawn list instances come again.
 * The static counters SamplerReuse.SERVED and MADE count reuses and builds.
 */
package bons.furious.patch.climate_sampler_reuse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.mixin.climate_sampler_reuse.NoiseChunkSamplerReuseMixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.NoiseRouter;

import org.junit.jupiter.api.Test;

class SamplerReuseTest {
    /**
     * An empty concrete subclass, so the test can create instances of the mixin class and call its
     * wrapper on them.
     */
    static final class Chunk extends NoiseChunkSamplerReuseMixin {
    }

    final List<Object[]> builds = new ArrayList<>();
    /**
     * Records each call and returns a new sampler every time, so sampler identity shows whether a
     * build happened.
     */
    final Operation<Climate.Sampler> build = args -> {
        builds.add(args);
        return new Climate.Sampler();
    };

    /**
     * Reflection reaches the private wrapper; the recording build is passed as its Operation
     * argument.
     */
    Climate.Sampler sampler(Chunk chunk, NoiseRouter router, List<Climate.ParameterPoint> spawn) throws Exception {
        Method wrapper = NoiseChunkSamplerReuseMixin.class.getDeclaredMethod("bons$oneSampler",
                NoiseRouter.class, List.class, Operation.class);
        wrapper.setAccessible(true);
        return (Climate.Sampler) wrapper.invoke(chunk, router, spawn, build);
    }

    static NoiseRouter router() {
        // Every component is null; the tests only compare routers by instance.
        return new NoiseRouter(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    }

    @Test
    void theSameRouterAndSpawnListGetTheKeptSampler() throws Exception {
        Chunk chunk = new Chunk();
        NoiseRouter router = router();
        List<Climate.ParameterPoint> spawn = List.of();
        // The counters are static and shared by all tests, so only the change from this reading is
        // asserted.
        long served = SamplerReuse.SERVED.get();

        Climate.Sampler first = sampler(chunk, router, spawn);
        assertSame(first, sampler(chunk, router, spawn));
        assertEquals(1, builds.size());
        assertEquals(served + 1, SamplerReuse.SERVED.get());
    }

    @Test
    void otherInputsBuildAFreshSamplerThatIsKeptInstead() throws Exception {
        Chunk chunk = new Chunk();
        NoiseRouter a = router(), b = router();
        List<Climate.ParameterPoint> spawn = new ArrayList<>();
        long made = SamplerReuse.MADE.get();

        Climate.Sampler first = sampler(chunk, a, spawn);
        Climate.Sampler second = sampler(chunk, b, spawn);
        assertNotSame(first, second);
        // Rebuilding for router a after b shows that b's sampler replaced a's.
        assertNotSame(first, sampler(chunk, a, spawn), "only the last sampler is kept");
        assertNotSame(first, sampler(chunk, a, new ArrayList<>()), "an equal list that is another instance");
        assertNotSame(second, sampler(new Chunk(), b, spawn), "each chunk keeps its own");
        // Each of the five calls above builds: two first uses, the return to a, a new list
        // instance, and a new chunk, so MADE rises by 5.
        assertEquals(made + 5, SamplerReuse.MADE.get());
    }
}
