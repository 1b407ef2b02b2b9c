package bons.furious.patch.oculus_passes;

import com.mojang.logging.LogUtils;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.util.Map;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.pipeline.PipelineManager;
import net.irisshaders.iris.pipeline.VanillaRenderingPipeline;
import net.irisshaders.iris.pipeline.WorldRenderingPipeline;

import org.slf4j.Logger;

/**
 * Shared, guarded access to the running Oculus and Iris state for the optimisation passes of
 * the {@code oculus_passes} group.
 *
 * <p>The Iris API is only called once {@link #present()} has found it on the classpath; the
 * pipeline state is read reflectively and every failure there keeps the stock path.
 */
public final class IrisPasses {
    static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Probed once at class initialisation; the result holds for the life of the class.
     */
    private static final boolean OCULUS = present();

    private IrisPasses() {
    }

    private static boolean present() {
        try {
            // initialize=false only looks the class up without running its static initialiser.
            // Catching Throwable also covers linkage errors, so any failure reads as absent.
            Class.forName("net.irisshaders.iris.api.v0.IrisApi", false, IrisPasses.class.getClassLoader());
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Whether the Iris API classes are on the classpath. */
    public static boolean oculusPresent() {
        return OCULUS;
    }

    /** Whether Oculus is currently rendering the shadow pass. {@code false} when Oculus is absent. */
    public static boolean shadowPass() {
        // The short circuit keeps Api, and with it IrisApi, from being loaded when Oculus is
        // absent.
        return OCULUS && Api.shadowPass();
    }

    /**
     * Whether a real shader pack pipeline is the one rendering, as opposed to Iris's
     * {@code VanillaRenderingPipeline}. {@code false} when Iris is absent; {@code true} when the
     * pipeline state cannot be read.
     */
    public static boolean packInUse() {
        // Absent Iris gives false here, but an unreadable state inside Pipelines gives true, so
        // the two failure cases point opposite ways.
        return OCULUS && Pipelines.packInUse();
    }

    /**
     * Whether this frame renders through Iris's {@code VanillaRenderingPipeline}, read from the
     * per-dimension pipeline of the current dimension. {@code false} when Iris is absent, the state
     * cannot be read, or the current dimension has no vanilla pipeline.
     */
    public static boolean vanillaPipelineThisFrame() {
        return OCULUS && Pipelines.vanillaPipelineThisFrame();
    }

    /**
     * Whether the current call runs inside Iris's {@code ShadowRenderer.renderShadows}, checked
     * from the stack rather than by trusting Oculus's shadow-pass flag.
     */
    public static boolean stackInShadowRenderer() {
        // Walks the whole stack on each call. It matches by class and method name only, so any
        // renderShadows overload counts.
        return StackWalker.getInstance().walk(frames -> frames.anyMatch(f ->
            f.getClassName().equals("net.irisshaders.iris.shadows.ShadowRenderer")
                && f.getMethodName().equals("renderShadows")));
    }

    /**
     * Whether {@code dimension} maps to the vanilla pipeline.
     *
     * @param perDimension {@code PipelineManager}'s per-dimension pipeline map (dimension to pipeline)
     * @param dimension    the dimension to look up
     */
    public static boolean nextIsVanilla(Map<?, ?> perDimension, Object dimension) {
        // Unlike the methods above, this does not check OCULUS first.
        return Pipelines.nextIsVanilla(perDimension, dimension);
    }

    /** Isolates every {@code net.irisshaders.iris.api.v0} reference behind {@link #present()}. */
    static final class Api {
        private Api() {
        }

        static boolean shadowPass() {
            return IrisApi.getInstance().isRenderingShadowPass();
        }
    }

    /**
     * Reads Iris's {@code PipelineManager} and its per-dimension pipeline map through reflective
     * getters. If either getter cannot be made, both stay unset and the callers keep the stock path.
     */
    static final class Pipelines {
        private static final MethodHandle MANAGER;
        private static final MethodHandle PER_DIMENSION;

        private static volatile boolean warned;

        static {
            MethodHandle manager = null;
            MethodHandle perDimension = null;
            Throwable failure = null;
            try {
                manager = getter(net.irisshaders.iris.Iris.class, "pipelineManager");
                perDimension = getter(PipelineManager.class, "pipelinesPerDimension");
            } catch (Throwable t) {
                failure = t;
                // Both handles are cleared on any failure, so a half-built pair never reaches
                // MANAGER and PER_DIMENSION; the callers test for null.
                manager = null;
                perDimension = null;
            }
            MANAGER = manager;
            PER_DIMENSION = perDimension;
            if (failure != null) {
                // Set here so warnOnce never logs a second warning for the same broken state.
                warned = true;
                LOGGER.warn("Bons and Furious: oculus_passes cannot read Oculus's pipeline state ({}); the no-shader-pack switches keep the stock path", failure.toString());
            }
        }

        private Pipelines() {
        }

        private static MethodHandle getter(Class<?> owner, String field) throws ReflectiveOperationException {
            Field f = owner.getDeclaredField(field);
            // setAccessible lets unreflectGetter read a private field. A static field yields a
            // getter with no arguments; an instance field yields one that takes the owner.
            f.setAccessible(true);
            return MethodHandles.lookup().unreflectGetter(f);
        }

        /**
         * Whether a real shader pack is in use. A failure to read the state returns {@code true} so
         * a gated no-shader-pack switch falls back to the stock path.
         */
        static boolean packInUse() {
            if (MANAGER == null) {
                return true;
            }
            try {
                // invokeExact needs the call site to match the handle's type exactly. This cast
                // and the no-argument call assume a static PipelineManager field, and any mismatch
                // throws into the catch below.
                PipelineManager pipelineManager = (PipelineManager) MANAGER.invokeExact();
                if (pipelineManager == null) {
                    // No manager yet counts as no pack, unlike a read failure.
                    return false;
                }
                WorldRenderingPipeline pipeline = pipelineManager.getPipelineNullable();
                // A null pipeline also counts as no pack.
                return pipeline != null && !(pipeline instanceof VanillaRenderingPipeline);
            } catch (Throwable t) {
                warnOnce(t);
                return true;
            }
        }

        /**
         * Whether the pipeline of the dimension being rendered ({@code Iris.getCurrentDimension()})
         * is the vanilla pipeline. Any failure yields {@code false}, which keeps the stock path.
         */
        static boolean vanillaPipelineThisFrame() {
            if (MANAGER == null || PER_DIMENSION == null) {
                return false;
            }
            try {
                PipelineManager pipelineManager = (PipelineManager) MANAGER.invokeExact();
                if (pipelineManager == null) {
                    return false;
                }
                // The Map cast must likewise equal the field's type exactly.
                Map<?, ?> perDimension = (Map<?, ?>) PER_DIMENSION.invokeExact(pipelineManager);
                // A dimension missing from the map reads as not vanilla.
                return nextIsVanilla(perDimension, Iris.getCurrentDimension());
            } catch (Throwable t) {
                warnOnce(t);
                return false;
            }
        }

        /** True when the vanilla pipeline is the pipeline of {@code dimension}. */
        static boolean nextIsVanilla(Map<?, ?> perDimension, Object dimension) {
            return perDimension != null && perDimension.get(dimension) instanceof VanillaRenderingPipeline;
        }

        private static void warnOnce(Throwable t) {
            if (warned) {
                return;
            }
            warned = true;
            LOGGER.warn("Bons and Furious: oculus_passes could not read Oculus's pipeline state ({}); the stock path is used", t.toString());
        }
    }
}
