/*
 * Decides whether a model box can be written straight into the rendering mod's buffer, and hands
 * the work to EmbeddiumBoxWriter when it can. The gate, the exact buffer class and the presence of
 * the required classes are checked first. A false result leaves the caller on its normal
 * per-vertex path.
 */
package bons.furious.patch.lionfishapi_bulk_c49;

import com.github.L_Ender.lionfishapi.client.model.tools.AdvancedModelBox;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class BulkVertices {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.lionfishapiModelBulkVertices", "true"));

    public static long bulk;

    /**
     * Loaded without running its static initializer; null when the class is not on the classpath.
     */
    public static final Class<?> FAST = find("me.jellysquid.mods.sodium.client.render.vertex.buffer.SodiumBufferBuilder");

    /**
     * True only when the buffer class and the vertex-format class are both present.
     */
    static final boolean EMBEDDIUM = FAST != null && find("net.caffeinemc.mods.sodium.api.vertex.format.common.ModelVertex") != null;
    static final boolean IRIS = find("net.irisshaders.iris.api.v0.IrisApi") != null;

    private static volatile boolean announced;

    private BulkVertices() {
    }

    /**
     * Passing false skips class initialization; any failure, including linkage errors, yields
     * null.
     */
    private static Class<?> find(String name) {
        try {
            return Class.forName(name, false, BulkVertices.class.getClassLoader());
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns true only when the whole box was written; the exact class comparison rejects
     * subclasses of FAST.
     */
    public static boolean render(AdvancedModelBox box, PoseStack.Pose pose, VertexConsumer consumer, int packedLight, int packedOverlay, float r, float g, float b, float a) {
        if (!enabled || !EMBEDDIUM || consumer == null || consumer.getClass() != FAST) {
            return false;
        }
        if (!EmbeddiumBoxWriter.write(box, pose, consumer, packedLight, packedOverlay, r, g, b, a)) {
            return false;
        }
        // Counts the boxes written in bulk.
        bulk++;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: lionfishapi_model_bulk_vertices applies (Lionfish API model boxes are written to Embeddium's buffer in one block)");
        }
        return true;
    }
}
