// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem, written from this mod's calls.
// Render calls wait in recordingQueue; the frame limiter is engine work and does nothing here.
package com.mojang.blaze3d.systems;

import java.util.concurrent.ConcurrentLinkedQueue;
import com.mojang.blaze3d.pipeline.RenderCall;
import org.joml.Matrix4f;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public class RenderSystem {
    private static final ConcurrentLinkedQueue<RenderCall> recordingQueue = new ConcurrentLinkedQueue<>();

    /**
     * Calls are only queued here, and nothing runs them, where Minecraft replays the queue on the
     * render thread.
     */
    public static void recordRenderCall(RenderCall call) {
        recordingQueue.add(call);
    }

    public static void limitDisplayFPS(int framerateLimit) {
    }

    private static volatile Thread renderThread;

    /** The calling thread becomes the render thread. */
    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static boolean isOnRenderThread() {
        return Thread.currentThread() == renderThread;
    }

    /** bindTexture: texture state is engine work. */
    public static void bindTexture(int texture) {
    }

    /** isOnRenderThreadOrInit: the render thread, or any thread before one is set. */
    public static boolean isOnRenderThreadOrInit() {
        return renderThread == null || isOnRenderThread();
    }

    private static final Matrix4f projectionMatrix = new Matrix4f();

    /** The projection of the pass being drawn; callers set it in place. */
    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    private static final ResourceLocation[] shaderTextures = new ResourceLocation[12];

    private static Supplier<ShaderInstance> shader;

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        shaderTextures[unit] = texture;
    }

    /**
     * Keeps the supplier without calling it, where Minecraft calls it at once, or queues that call
     * when off the render thread.
     */
    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier;
    }

    /** enableBlend: GL state is engine work. */
    public static void enableBlend() {
    }
}
