/*
 * Tests client helpers: EffectStates, which remembers the ingredients of the first glow or flare
 * RenderType built for a texture and assembles later ones from them; ChainSubsteps.cap, which
 * bounds a substep count; and LayerBoneScan.skip, which decides whether a render layer may pass
 * over a bone. The factory helper builds a composite RenderType named after its kind and texture
 * and counts every build.
 */
package bons.furious.patch.mowziesmobs_client_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

import software.bernie.geckolib.cache.object.GeoBone;

class MowzieClientTest {
    /**
     * One vertex format shared by every RenderType these tests build.
     */
    static final VertexFormat FORMAT = new VertexFormat();

    static Operation<RenderType> factory(String name, AtomicInteger builds) {
        return args -> {
            builds.incrementAndGet();
            // m_173215_ is given a CompositeState, so the result is a composite type that
            // EffectStates may keep.
            return RenderType.m_173215_(name + ":" + args[0], FORMAT, VertexFormat.Mode.QUADS, 256, false, true,
                    new RenderType.CompositeState(com.google.common.collect.ImmutableList.of()));
        };
    }

    @Test
    void effectTypesAreAssembledFromTheFirstBuildsIngredients() {
        AtomicInteger glows = new AtomicInteger(), flares = new AtomicInteger();
        ResourceLocation texture = new ResourceLocation("mowziesmobs", "textures/effect/glow.png");
        RenderType first = EffectStates.glow(texture, factory("glow", glows));
        RenderType again = EffectStates.glow(texture, factory("glow", glows));
        // Only the first glow ran the factory; the second is a new object, yet same reports it
        // equal to the first.
        assertEquals(1, glows.get());
        assertNotSame(first, again);
        assertTrue(EffectStates.same(first, again));
        // the flare has its own memo for the same texture
        assertFalse(EffectStates.same(first, EffectStates.flare(texture, factory("flare", flares))));
        assertEquals(1, flares.get());
    }

    @Test
    void onlyCompositeTypesAreKept() {
        AtomicInteger builds = new AtomicInteger();
        Operation<RenderType> plain = args -> {
            builds.incrementAndGet();
            // A RenderType subclass that is not composite is never kept, so each of the three
            // calls, the null texture included, builds again.
            return new RenderType("plain", FORMAT, VertexFormat.Mode.QUADS, 256, false, false, null, null) {
            };
        };
        ResourceLocation texture = new ResourceLocation("mowziesmobs", "textures/effect/plain.png");
        EffectStates.glow(texture, plain);
        EffectStates.glow(texture, plain);
        EffectStates.glow(null, plain);
        assertEquals(3, builds.get());
    }

    @Test
    void substepsAreCappedAtFourByDefault() {
        // A request of 10 is cut to 4 and one of 3 stays 3; turned off, cap returns the request
        // unchanged.
        assertEquals(4, ChainSubsteps.cap(10));
        assertEquals(3, ChainSubsteps.cap(3));
        ChainSubsteps.enabled = false;
        try {
            assertEquals(10, ChainSubsteps.cap(10));
        } finally {
            ChainSubsteps.enabled = true;
        }
    }

    @Test
    void layersSkipOnlyNamedBonesTheyDoNotDraw() {
        // A bone named like the second argument is not skipped, another named bone is, a null
        // second argument with a matching third is not, and a bone with a null name never is.
        assertFalse(LayerBoneScan.skip(new GeoBone("magnet"), "magnet", null));
        assertTrue(LayerBoneScan.skip(new GeoBone("arm"), "magnet", null));
        assertFalse(LayerBoneScan.skip(new GeoBone("tail"), null, "tail"));
        assertFalse(LayerBoneScan.skip(new GeoBone(null), "magnet", null));
    }
}
