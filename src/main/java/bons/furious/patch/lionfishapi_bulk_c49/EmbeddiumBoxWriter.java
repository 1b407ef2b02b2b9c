/*
 * Writes every quad of a model box as packed vertices into a block of stack memory and pushes that
 * block to the rendering mod's buffer in one call. write checks the buffer's format, the field
 * handles, the render thread and the shader state. writeBox first counts and checks the quads,
 * then transforms and packs each corner. Any failure before the push returns false, so the builder
 * gets either the whole box or nothing.
 */
package bons.furious.patch.lionfishapi_bulk_c49;

import com.github.L_Ender.lionfishapi.client.model.tools.AdvancedModelBox;
import com.github.L_Ender.lionfishapi.client.model.tools.LionfishModelRenderUtils;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.objects.ObjectList;

import me.jellysquid.mods.sodium.client.render.vertex.buffer.ExtendedBufferBuilder;
import me.jellysquid.mods.sodium.client.render.vertex.buffer.SodiumBufferBuilder;

import net.caffeinemc.mods.sodium.api.util.ColorABGR;
import net.caffeinemc.mods.sodium.api.util.NormI8;
import net.caffeinemc.mods.sodium.api.vertex.format.common.ModelVertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.system.MemoryStack;

final class EmbeddiumBoxWriter {
    /**
     * Shared scratch vectors, reused on every call; write lets calls through only on the render
     * thread.
     */
    private static final Vector3f NORMAL = new Vector3f();
    private static final Vector4f POSITION = new Vector4f();

    // Four 36-byte model vertices per quad
    private static final int QUAD_BYTES = 144;

    private EmbeddiumBoxWriter() {
    }

    static boolean write(AdvancedModelBox box, PoseStack.Pose pose, VertexConsumer consumer, int packedLight, int packedOverlay, float r, float g, float b, float a) {
        // The caller has already checked that the consumer's class is exactly this builder.
        SodiumBufferBuilder builder = (SodiumBufferBuilder) consumer;
        // The builder must wrap a buffer whose format matches the vertex layout written below and
        // which is not using a fixed colour.
        if (!(builder.getOriginalBufferBuilder()  instanceof ExtendedBufferBuilder buffer) ||
                buffer.sodium$getFormatDescription() != ModelVertex.FORMAT || buffer.sodium$usingFixedColor()) {
            return false;
        }
        // Also needs the resolved field handles, the render thread, and no active shader pack when
        // the shader API is present.
        if (!LionfishFields.READY || !RenderSystem.isOnRenderThread() || (BulkVertices.IRIS && ShaderCheck.shaderPackInUse())) {
            return false;
        }
        return writeBox(box.cubeList, pose, builder, packedLight, packedOverlay, r, g, b, a);
    }

    private static boolean writeBox(ObjectList<LionfishModelRenderUtils.ModelBox> cubes, PoseStack.Pose pose, SodiumBufferBuilder builder, int packedLight, int packedOverlay, float r, float g, float b, float a) {
        if (cubes == null){
            return false;
        }
        // Two passes follow: the first checks the quads and counts them, and the second writes
        // them.
        int boxes = cubes.size();

        // The matching pop in the finally frees the allocation on every exit, including early
        // returns.
        MemoryStack stack = MemoryStack.stackPush();
        try {
            int quads = 0;
            for (int box = 0; box < boxes; box++) {
                LionfishModelRenderUtils.ModelBox cube = cubes.get(box);
                Object[] boxQuads = cube == null ? null : LionfishFields.quads(cube);
                if (boxQuads == null){
                    return false;
                }
                quads += boxQuads.length;
            }

            // Nothing to write, or not enough room left on the memory stack
            if (quads == 0 || (long) quads * QUAD_BYTES + 64L > stack.getPointer()) {
                return false;
            }

            Matrix4f positionMatrix = pose.m_252922_();
            Matrix3f normalMatrix = pose.m_252943_();
            // One packed colour serves every vertex of the box.
            int color = ColorABGR.pack(r, g, b, a);

            // ptr advances 36 bytes per vertex, so after the loops it ends exactly quads * 144
            // bytes past buffer.
            long buffer = stack.nmalloc(quads * QUAD_BYTES);
            long ptr = buffer;

            for (int box = 0; box < boxes; box++) {
                // The quads are read again through the handle; this pass expects the same arrays
                // the counting pass saw.
                Object[] boxQuads = LionfishFields.quads(cubes.get(box));
                for (Object quad : boxQuads) {
                    Vector3f normal = quad == null ? null : LionfishFields.normal(quad);
                    Object[] corners = quad == null ? null : LionfishFields.corners(quad);
                    if (normal == null || corners == null || corners.length < 4) {
                        return false;
                    }

                    // set copies the quad's normal into the scratch vector first, so the quad's
                    // own normal is never changed.
                    NORMAL.set(normal).mul(normalMatrix);
                    int packedNormal = NormI8.pack(NORMAL.x(), NORMAL.y(), NORMAL.z());

                    // Only the first four corners are written; any extra corners are ignored.
                    for (int corner = 0; corner < 4; corner++) {
                        Object vertex = corners[corner];
                        Vector3f position = vertex == null ? null : LionfishFields.position(vertex);
                        if (position == null){
                            return false;
                        }

                        // Scales by 1/16 before applying the pose, so a corner at 8 becomes 0.5.
                        POSITION.set(position.x() * 0.0625F, position.y() * 0.0625F, position.z() * 0.0625F, 1.0F).mul(positionMatrix);

                        ModelVertex.write(ptr, POSITION.x(), POSITION.y(), POSITION.z(), color,
                                LionfishFields.textureU(vertex), LionfishFields.textureV(vertex),
                                packedOverlay, packedLight, packedNormal);
                        ptr += 36L;
                    }
                }
            }

            // Four vertices per quad: 12 quads push 48 vertices.
            builder.push(stack, buffer, quads * 4, ModelVertex.FORMAT);
            return true;
        } catch (Throwable t) {
            return false;
        } finally {
            stack.pop();
        }
    }
}
