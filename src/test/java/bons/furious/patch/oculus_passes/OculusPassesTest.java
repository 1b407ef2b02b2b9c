/*
 * Tests the pieces that trim render work while no shader pack is active. These are the frame
 * tracking that decides whether batching runs, the lookup of a dimension's pipeline, the rule that
 * leaves out sorting for glow layers, and the shadow-pass skips. NoPackBuffers.Frames keeps one
 * bit per open frame, and begin and end return true when the stock batching path should run.
 */
package bons.furious.patch.oculus_passes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.TestSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.pipeline.VanillaRenderingPipeline;
import net.minecraft.client.renderer.RenderType;

import org.junit.jupiter.api.Test;

class OculusPassesTest {
    @Test
    void batchingIsLeftOutOnlyForFramesWithoutAShaderPack() {
        NoPackBuffers.Frames frames = new NoPackBuffers.Frames();
        // No pipeline manager yet: the frame is not predicted vanilla, so batching begins and ends as shipped.
        assertTrue(frames.begin());
        assertTrue(frames.end());
        // A vanilla frame around a nested shader frame: each end pops its own bit.
        assertFalse(frames.begin(true));
        assertTrue(frames.begin(false));
        assertTrue(frames.end());
        assertFalse(frames.end());
        // An end with no open frame runs the stock path.
        assertTrue(frames.end());
        // The unmatched end leaves depth at 0 rather than below it.
        assertEquals(0, frames.depth());
    }

    @Test
    void theDimensionsPipelineDecidesWhetherTheFrameIsVanilla() {
        Map<Object, Object> pipelines = Map.of("overworld", new VanillaRenderingPipeline(), "nether", new Object());
        // A dimension counts as vanilla only when its entry is a VanillaRenderingPipeline. Another
        // pipeline object, a missing key or a null map all give false.
        assertTrue(IrisPasses.nextIsVanilla(pipelines, "overworld"));
        assertFalse(IrisPasses.nextIsVanilla(pipelines, "nether"));
        assertFalse(IrisPasses.nextIsVanilla(pipelines, "end"));
        assertFalse(IrisPasses.nextIsVanilla(null, "overworld"));
    }

    @Test
    void glowLayersWithoutDepthWritesAreDrawnUnsortedWhileNoPackIsOn() {
        Object additive = new Object(), lightning = new Object(), glint = new Object(), noLogic = new Object();
        Object colorOnly = "color only", withDepth = "color and depth";
        // shards has SortSkip.SHARDS slots indexed by its constants. The transparency slot holds
        // the lightning value, the write mask writes colour only, and colour logic is the no-logic
        // value. Under those conditions decide is true, and each following case changes one of
        // them: the first flag, a list only 12 long, another lightning value, another no-logic
        // value, and a mask that also writes depth.
        List<Object> shards = new ArrayList<>(Collections.nCopies(SortSkip.SHARDS, null));
        shards.set(SortSkip.TRANSPARENCY, lightning);
        shards.set(SortSkip.WRITE_MASK, colorOnly);
        shards.set(SortSkip.COLOR_LOGIC, noLogic);
        assertTrue(SortSkip.decide(true, shards, additive, lightning, glint, noLogic, withDepth::equals));
        assertFalse(SortSkip.decide(false, shards, additive, lightning, glint, noLogic, withDepth::equals));
        assertFalse(SortSkip.decide(true, shards.subList(0, 12), additive, lightning, glint, noLogic, withDepth::equals));
        assertFalse(SortSkip.decide(true, shards, additive, new Object(), glint, noLogic, withDepth::equals));
        assertFalse(SortSkip.decide(true, shards, additive, lightning, glint, new Object(), withDepth::equals));
        shards.set(SortSkip.WRITE_MASK, withDepth);
        assertFalse(SortSkip.decide(true, shards, additive, lightning, glint, noLogic, withDepth::equals));

        // No pack in use: the sort is left out, but only for a type marked order-free.
        assertTrue(SortSkip.leaveOutSort());
        // m_110451_ gives a type that is not marked order-free, so its sort is kept. With enabled
        // off, nothing is left out. The switch is static, hence the reset in finally.
        assertFalse(SortSkip.leaveOutSort(RenderType.m_110451_()));
        SortSkip.enabled = false;
        try {
            assertFalse(SortSkip.leaveOutSort());
        } finally {
            SortSkip.enabled = true;
        }
    }

    @Test
    void nameTagsAndGlintAreLeftOutOfTheShadowPassOnly() throws Exception {
        // Outside the shadow pass nothing is skipped. Inside it, name tags and sign text are
        // skipped until NAME_TAGS is switched off. The static flag and the switch are both reset
        // in finally.
        assertFalse(ShadowSkips.NAME_TAGS.skip());
        IrisApi.State.shadowPass = true;
        try {
            assertTrue(ShadowSkips.NAME_TAGS.skip());
            assertTrue(ShadowSkips.SIGN_TEXT.skip());
            // The glint is asked for off the render thread too; only the render thread's draws are left out.
            TestSupport.onRenderThread(() -> assertTrue(ShadowSkips.ITEM_GLINT.skipOnRenderThread()));
            // Asked from the test thread, which is not the render thread, the glint is not
            // skipped.
            assertFalse(ShadowSkips.ITEM_GLINT.skipOnRenderThread());
            ShadowSkips.NAME_TAGS.enabled = false;
            assertFalse(ShadowSkips.NAME_TAGS.skip());
        } finally {
            ShadowSkips.NAME_TAGS.enabled = true;
            IrisApi.State.shadowPass = false;
        }
    }
}
