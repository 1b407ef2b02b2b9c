/*
 * Resolves getters for the private fields of the model library's box, quad and vertex classes, and
 * exposes them as typed static accessors. The static block either resolves all six handles and
 * sets READY, or leaves READY false. Callers must check READY before using any accessor. Each
 * accessor calls invokeExact, so its cast must match the type its handle was adapted to.
 */
package bons.furious.patch.lionfishapi_bulk_c49;

import com.github.L_Ender.lionfishapi.client.model.tools.AdvancedModelBox;
import com.github.L_Ender.lionfishapi.client.model.tools.LionfishModelRenderUtils;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.joml.Vector3f;

final class LionfishFields {
    /**
     * True only when every handle resolved; the accessors must not be called while it is false.
     */
    static final boolean READY;

    private static final MethodHandle QUADS;
    private static final MethodHandle NORMAL;
    private static final MethodHandle CORNERS;
    private static final MethodHandle POSITION;
    private static final MethodHandle TEXTURE_U;
    private static final MethodHandle TEXTURE_V;

    static {
        // TexturedQuad[]
        MethodHandle quads = null;
        // Vector3f
        MethodHandle normal = null;
        // PositionTextureVertex[]
        MethodHandle corners = null;
        // Vector3f
        MethodHandle position = null;
        MethodHandle textureU = null;
        MethodHandle textureV = null;
        boolean ready = false;

        try {
            // ModelBox.quads, TexturedQuad.normal / vertexPositions, PositionTextureVertex.position / textureU / textureV
            String prefix = "com.github.L_Ender.lionfishapi.client.model.tools.LionfishModelRenderUtils$";
            // Uses the loader that loaded the library's box class, and passes false so the nested
            // classes are not initialized here.
            ClassLoader loader = AdvancedModelBox.class.getClassLoader();
            Class<?> quadClass = Class.forName(prefix + "TexturedQuad", false, loader);
            Class<?> vertexClass = Class.forName(prefix + "PositionTextureVertex", false, loader);
            // One private lookup in the quad class is used for the fields of all three nested
            // classes.
            MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(quadClass, MethodHandles.lookup());
            // asType widens the concrete array and owner types to Object and Object[], which the
            // accessor casts must match exactly for invokeExact.
            quads = lookup.findGetter(LionfishModelRenderUtils.ModelBox.class, "quads", quadClass.arrayType()).asType(MethodType.methodType(Object[].class, LionfishModelRenderUtils.ModelBox.class));
            normal = lookup.findGetter(quadClass, "normal", Vector3f.class).asType(MethodType.methodType(Vector3f.class, Object.class));
            corners = lookup.findGetter(quadClass, "vertexPositions", vertexClass.arrayType()).asType(MethodType.methodType(Object[].class, Object.class));
            position = lookup.findGetter(vertexClass, "position", Vector3f.class).asType(MethodType.methodType(Vector3f.class, Object.class));
            textureU = lookup.findGetter(vertexClass, "textureU", float.class).asType(MethodType.methodType(float.class, Object.class));
            textureV = lookup.findGetter(vertexClass, "textureV", float.class).asType(MethodType.methodType(float.class, Object.class));
            ready = true;
        } catch (Throwable ignored) {
        }

        // Static finals are assigned once, from the locals, after the try completes.
        QUADS = quads;
        NORMAL = normal;
        CORNERS = corners;
        POSITION = position;
        TEXTURE_U = textureU;
        TEXTURE_V = textureV;
        READY = ready;
    }
    /**
     * Any Throwable from a handle propagates to the caller; EmbeddiumBoxWriter catches it and
     * returns false.
     */
    static Object[] quads(LionfishModelRenderUtils.ModelBox box) throws Throwable {
        return (Object[]) QUADS.invokeExact(box);
    }
    static Vector3f normal(Object quad) throws Throwable {
        return (Vector3f) NORMAL.invokeExact(quad);
    }
    static Object[] corners(Object quad) throws Throwable {
        return (Object[]) CORNERS.invokeExact(quad);
    }
    static Vector3f position(Object vertex) throws Throwable {
        return (Vector3f) POSITION.invokeExact(vertex);
    }
    /**
     * The float handles return primitives directly, with no boxing.
     */
    static float textureU(Object vertex) throws Throwable {
        return (float) TEXTURE_U.invokeExact(vertex);
    }
    static float textureV(Object vertex) throws Throwable {
        return (float) TEXTURE_V.invokeExact(vertex);
    }

    private LionfishFields() {
    }
}
