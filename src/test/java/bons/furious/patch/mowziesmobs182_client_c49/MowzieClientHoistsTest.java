/*
 * Checks two client render hooks: ChainHoist, which computes a render matrix once, keeps it in a
 * LocalRef and hands out copies, and ElokosaTransform, which sends a draw with zero alpha into a
 * discarding buffer. Both wrapped originals record what they were given, so the tests can count
 * calls and see which buffer the draw received.
 */
package bons.furious.patch.mowziesmobs182_client_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.TestSupport;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class MowzieClientHoistsTest {
    @Test
    void aChainUpdateWorksItsRenderMatrixOutOnce() {
        List<Object> renderers = new ArrayList<>();
        Operation<Matrix4f> original = args -> {
            renderers.add(args[0]);
            return new Matrix4f().translation(1, 2, 3);
        };
        // TestSupport.localRef supplies the shared slot where renderMatrix keeps its single
        // computed matrix between calls.
        LocalRef<Matrix4f> shared = TestSupport.localRef();
        Matrix4f first = ChainHoist.renderMatrix("renderer", original, shared);
        // Changing the returned matrix must not touch the kept one: the next call still gives
        // translation 1, 2, 3, and every call returns a new object.
        first.identity();
        Matrix4f second = ChainHoist.renderMatrix("renderer", original, shared);
        assertEquals(new Matrix4f().translation(1, 2, 3), second);
        assertNotSame(second, ChainHoist.renderMatrix("renderer", original, shared));
        // Three calls but one recorded renderer: only the first call computed the matrix.
        assertEquals(List.of("renderer"), renderers);
        // Turned off, renderMatrix calls the original directly, so the recorded renderers rise to
        // two.
        ChainHoist.enabled = false;
        try {
            ChainHoist.renderMatrix("renderer", original, shared);
        } finally {
            ChainHoist.enabled = true;
        }
        assertEquals(2, renderers.size());
    }

    /**
     * Calls reRender with the given alpha and buffer, checks that alpha reaches the original
     * unchanged at index 13 and that the original ran once, and returns the buffer it got at index
     * 6.
     */
    static VertexConsumer drawnInto(float alpha, VertexConsumer buffer) {
        List<Object> drawn = new ArrayList<>();
        ElokosaTransform.reRender(null, null, null, null, null, null, buffer, 0f, 0, 0, 1f, 1f, 1f, alpha, args -> {
            assertEquals(alpha, args[13]);
            drawn.add(args[6]);
            return null;
        });
        assertEquals(1, drawn.size());
        return (VertexConsumer) drawn.get(0);
    }

    @Test
    void aFullyTransparentTransformLayerDrawsIntoTheDiscardSink() {
        VertexConsumer buffer = new ElokosaTransform.Discard();
        // no shader pack can be on without Iris or Oculus
        assertSame(ElokosaTransform.DISCARD, drawnInto(0f, buffer));
        // -0f counts as transparent too, since 0f == -0f holds for floats.
        assertSame(ElokosaTransform.DISCARD, drawnInto(-0f, buffer));
        // Any alpha above zero keeps the caller's own buffer.
        assertSame(buffer, drawnInto(0.5f, buffer));
        ElokosaTransform.enabled = false;
        try {
            // With the hook off even a zero alpha draws into the caller's buffer.
            assertSame(buffer, drawnInto(0f, buffer));
        } finally {
            ElokosaTransform.enabled = true;
        }
        VertexConsumer sink = ElokosaTransform.DISCARD;
        // The discard sink returns itself from the chained m_7421_ and m_5601_ calls, so a builder
        // chain keeps writing into it.
        assertSame(sink, sink.m_7421_(0, 1).m_5601_(0, 1, 0));
    }
}
