/*
 * Builds, on first use, a RenderCall that calls RenderSystem.limitDisplayFPS with a given rate and
 * records it into RenderSystem's deferred render-call queue, so that the same object can later be
 * pulled back out of that queue. The nested Limiter class holds the two pieces found at class
 * initialization: the queue, taken by reflection, and a factory handle made with
 * LambdaMetafactory. Any failure while building or invoking the factory clears the handle, and
 * from then on queueLimiter returns null. The enabled flag is only stored and read here.
 */
package bons.pure.pacing;

import com.mojang.blaze3d.pipeline.RenderCall;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.invoke.CallSite;
import java.lang.invoke.LambdaMetafactory;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Queue;

import org.apache.logging.log4j.LogManager;

/**
 * Ставит ограничитель FPS ({@link RenderSystem}#limitDisplayFPS) в очередь отложенных вызовов рендера,
 * чтобы он выполнялся при обновлении дисплея. Включается системным свойством
 * {@code bons_and_furious.framePacing} (по умолчанию включено).
 */
public final class FramePacer {

    /**
     * Parsed once at class load, and any value other than "true" (case-insensitive) disables the
     * feature.
     */
    private static volatile boolean enabled = Boolean.parseBoolean(
            System.getProperty("bons_and_furious.framePacing", "true"));

    private FramePacer() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        FramePacer.enabled = enabled;
    }

    public static RenderCall queueLimiter(final int framerateLimit) {
        // Reads the volatile field once into a local, so the null check and the call use the same
        // handle even if off() clears the field meanwhile.
        final MethodHandle factory = Limiter.factory;
        if (factory == null) return null;
        final RenderCall call;
        try {
            // invokeExact needs the call-site type to be exactly (int)RenderCall, hence the cast,
            // and each call returns a new RenderCall that captures framerateLimit.
            call = (RenderCall) factory.invokeExact(framerateLimit);
        } catch (Throwable e) {
            // The first failure logs a warning and disables the factory for every later call.
            Limiter.off(e);
            return null;
        }
        RenderSystem.recordRenderCall(call);
        return call;
    }

    public static boolean withdraw(final RenderCall call) {
        // Returns true only if this exact call is still waiting in the queue.
        return Limiter.queue.remove(call);
    }

    /**
     * Фабрика {@link RenderCall}, вызывающих {@link RenderSystem}#limitDisplayFPS, собранная через
     * LambdaMetafactory, и закрытая очередь {@code recordingQueue} из {@link RenderSystem}, полученная
     * рефлексией. При любой ошибке фабрика отключается, и лимитер работает как в ванили.
     */
    private static final class Limiter {
        static final Queue<RenderCall> queue;

        static volatile MethodHandle factory;

        static {
            Queue<RenderCall> found = null;
            MethodHandle factory;
            try {
                Field field = RenderSystem.class.getDeclaredField("recordingQueue");
                field.setAccessible(true);
                Queue<RenderCall> recorded = (Queue<RenderCall>) field.get(null);

                Method abstractCall = null;
                // Takes the abstract method of RenderCall, whose name becomes the method the
                // generated lambda implements.
                for (Method method : RenderCall.class.getMethods())
                    if (Modifier.isAbstract(method.getModifiers())) abstractCall = method;

                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodHandle limit = lookup.findStatic(RenderSystem.class, "limitDisplayFPS",
                        MethodType.methodType(void.class, int.class));
                // The (int)RenderCall type makes the int a captured value that is passed to
                // limitDisplayFPS when the no-argument interface method runs.
                CallSite site = LambdaMetafactory.metafactory(
                        lookup,
                        abstractCall.getName(),
                        MethodType.methodType(RenderCall.class, int.class),
                        MethodType.methodType(void.class),
                        limit,
                        MethodType.methodType(void.class));
                factory = site.getTarget();
                // очередь сохраняется, только если фабрика собрана успешно
                found = recorded;
            } catch (Throwable e) {
                warn(e);
                factory = null;
            }
            queue = found;
            Limiter.factory = factory;
        }

        /**
         * Only a caller that still sees a non-null factory logs, so repeated failures produce one
         * warning.
         */
        static void off(Throwable e) {
            if (factory != null) {
                factory = null;
                warn(e);
            }
        }

        private static void warn(Throwable e) {
            LogManager.getLogger("Bons and Furious").warn(
                    "Bons and Furious: frame_pacing could not queue the FPS limiter for the display update ({}); "
                            + "the limiter runs after the display update as in vanilla",
                    e.toString());
        }
    }
}
