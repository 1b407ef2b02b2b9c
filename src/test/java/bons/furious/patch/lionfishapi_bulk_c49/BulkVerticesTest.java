/*
 * Tests the cases in which `BulkVertices.render` refuses a box, so that the stock render path
 * handles it. That path writes quads directly into an Embeddium SodiumBufferBuilder. Each refused
 * case must return false and leave the static `bulk` counter where it started. The cases are: off
 * the render thread, a builder of another kind, another vertex format, fixed colour, and the hook
 * switched off.
 */
package bons.furious.patch.lionfishapi_bulk_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.TestSupport;

import com.github.L_Ender.lionfishapi.client.model.tools.AdvancedModelBox;
import com.github.L_Ender.lionfishapi.client.model.tools.LionfishModelRenderUtils.ModelBox;
import com.github.L_Ender.lionfishapi.client.model.tools.LionfishModelRenderUtils.PositionTextureVertex;
import com.github.L_Ender.lionfishapi.client.model.tools.LionfishModelRenderUtils.TexturedQuad;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import me.jellysquid.mods.sodium.client.render.vertex.buffer.ExtendedBufferBuilder;
import me.jellysquid.mods.sodium.client.render.vertex.buffer.SodiumBufferBuilder;

import net.caffeinemc.mods.sodium.api.vertex.format.common.ModelVertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class BulkVerticesTest {
    /**
     * Identity matrices, so the pose changes no vertex.
     */
    static final PoseStack.Pose POSE = new PoseStack.Pose(new Matrix4f(), new Matrix3f());

    /**
     * Builds an Embeddium builder whose format and fixed-colour flag are chosen per case.
     */
    static SodiumBufferBuilder sodium(Object format, boolean fixedColor) {
        return new SodiumBufferBuilder(new ExtendedBufferBuilder() {
            @Override
            public Object sodium$getFormatDescription() {
                return format;
            }

            @Override
            public boolean sodium$usingFixedColor() {
                return fixedColor;
            }
        });
    }

    /** One quad of four corners. (The write itself needs LWJGL's native memory stack, which tests lack.) */
    static AdvancedModelBox box() {
        PositionTextureVertex[] vertices = new PositionTextureVertex[4];
        for (int i = 0; i < 4; i++) vertices[i] = new PositionTextureVertex(new Vector3f(i, 0, 0), 0f, 1f);
        AdvancedModelBox box = new AdvancedModelBox();
        box.cubeList.add(new ModelBox(new TexturedQuad[] {new TexturedQuad(vertices, new Vector3f(0, 1, 0))}));
        return box;
    }

    static boolean render(AdvancedModelBox box, VertexConsumer consumer) {
        // Only the box and the consumer vary between calls; every other argument is fixed.
        return BulkVertices.render(box, POSE, consumer, 0xF000F0, 0, 1f, 1f, 1f, 1f);
    }

    @Test
    void aBoxTheBulkPathCannotTakeIsLeftToTheStockPath() throws Exception {
        long bulk = BulkVertices.bulk;
        // This call runs on the test thread, which is not the render thread.
        assertFalse(render(box(), sodium(ModelVertex.FORMAT, false)), "off the render thread");
        // The remaining cases run on the render thread, so each refusal comes from its own cause.
        TestSupport.onRenderThread(() -> {
            assertFalse(render(box(), new VertexConsumer() {
            }), "not Embeddium's builder");
            assertFalse(render(box(), sodium(new Object(), false)), "another vertex format");
            assertFalse(render(box(), sodium(ModelVertex.FORMAT, true)), "fixed colour");
            BulkVertices.enabled = false;
            try {
                assertFalse(render(box(), sodium(ModelVertex.FORMAT, false)), "switched off");
            } finally {
                BulkVertices.enabled = true;
            }
        });
        // No case may add to `bulk`.
        assertEquals(bulk, BulkVertices.bulk);
    }
}
