package bons.furious.patch.mowziesmobs182_client_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

/**
 * Sends the Elokosa's fully transparent transform layer to a vertex sink that drops
 * everything, unless an Iris/Oculus shader pack is in use.
 */
public final class ElokosaTransform {
    public static final String KEY = "mowziesmobs_elokosa_blank_transform_skip";

    public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    public static volatile boolean enabled =
        !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.mowziesmobsElokosaBlankTransformSkip", "true"));
    /**
     * Discard keeps no state, so this one shared instance serves every call.
     */
    public static final VertexConsumer DISCARD = new Discard();

    private static volatile boolean announced;
    private static volatile boolean resolved;
    // Looked up reflectively from the Iris API; irisInUse stays null when Iris/Oculus is
    // absent, and reports "in use" when the lookup fails for another reason.
    private static MethodHandle irisInstance;
    private static MethodHandle irisInUse;

    private ElokosaTransform() {}

    /**
     * Wraps the layer's re-render; a zero alpha without a shader pack redirects the
     * vertices to {@link #DISCARD}, anything else keeps the given buffer.
     */
    public static void reRender(GeoRenderer<?> renderer, BakedGeoModel model, PoseStack poseStack,
                                MultiBufferSource bufferSource, GeoAnimatable animatable,
                                RenderType renderType, VertexConsumer buffer, float partialTick,
                                int packedLight, int packedOverlay,
                                float red, float green, float blue, float alpha,
                                Operation<Void> original) {
        // alpha != 0.0f is false for -0.0f as well, so both zeros are discarded. The shader-pack
        // check comes last, so the reflective lookup only runs once the layer is about to be
        // dropped.
        VertexConsumer target = !enabled || alpha != 0.0f || shaderPack()
            ? buffer : DISCARD;
        // This is logged only when vertices are actually redirected, not on every call to this
        // method.
        if (target == DISCARD && !announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (the Elokosa's transform layer keeps its fully transparent vertices out of the translucent buffer)", KEY);
        }
        original.call(renderer, model, poseStack, bufferSource, animatable, renderType,
            target, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * A missing Iris/Oculus means no shader pack, so the layer is dropped. Any failure while
     * asking reports "in use", so the layer renders normally rather than vanishing.
     */
    static boolean shaderPack() {
        if (!resolved) resolve();
        if (irisInUse == null) return false;
        try {
            return (boolean) irisInUse.invoke(irisInstance.invoke());
        } catch (Throwable t) {
            return true;
        }
    }

    /**
     * Runs at most once. resolved is set in finally, so a failed lookup is never retried. Because
     * resolved is volatile and written after the handles, a reader that sees it true also sees the
     * handles.
     */
    private static synchronized void resolve() {
        if (resolved) return;
        try {
            Class<?> irisApi = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            // Both handles are adapted to Object, so invoking them needs no compile-time reference
            // to the Iris class.
            irisInstance = MethodHandles.publicLookup()
                .findStatic(irisApi, "getInstance", MethodType.methodType(irisApi))
                .asType(MethodType.methodType(Object.class));
            irisInUse = MethodHandles.publicLookup()
                .findVirtual(irisApi, "isShaderPackInUse", MethodType.methodType(boolean.class))
                .asType(MethodType.methodType(boolean.class, Object.class));
        } catch (ClassNotFoundException absent) {
            // No Iris/Oculus present, so no shader pack can be in use.
            irisInUse = null;
            return;
        } catch (Throwable present) {
            // This fallback still takes one Object argument, so the call shape in shaderPack stays
            // the same. The null instance below is ignored by it.
            irisInUse = MethodHandles.dropArguments(
                MethodHandles.constant(boolean.class, true), 0, Object.class);
            irisInstance = MethodHandles.constant(Object.class, null);
            LOGGER.warn("Bons and Furious: {} cannot read Oculus' shader-pack state ({}); the Elokosa's transform layer renders as before",
                KEY, present.toString());
            return;
        } finally {
            resolved = true;
        }
    }

    /**
     * Accepts every vertex call and does nothing. The builder-style methods return this, so
     * chained calls carry on.
     */
    static final class Discard implements VertexConsumer {
        @Override public void m_5954_(float x, float y, float z, float r, float g, float b, float a,
                                      float u, float v, int overlay, int light, float nx, float ny, float nz) {}

        public VertexConsumer m_5483_(double x, double y, double z) { return this; }
        public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer m_7421_(float u, float v) { return this; }
        public VertexConsumer m_7122_(int u, int v) { return this; }
        public VertexConsumer m_7120_(int u, int v) { return this; }
        @Override public VertexConsumer m_5601_(float nx, float ny, float nz) { return this; }
        @Override public void m_5752_() {}
        public void m_7404_(int r, int g, int b, int a) {}
        public void m_141991_() {}
    }
}
