package bons.furious.patch.xaeroworldmap_gpu_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.nio.ByteBuffer;

import org.apache.logging.log4j.LogManager;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL30;

import xaero.map.pool.buffer.PoolTextureDirectBufferUnit;

/**
 * Maps World Map's tile pixel unpack buffers with an invalidating {@code glMapBufferRange} instead
 * of a plain write-only map.
 */
public final class UnpackPbo {

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.xaeroworldmapUnpackPboOrphan", "true"));

    /** Diagnostic hit counters. */
    public static long ranged;
    public static long shipped;

    /** GL_PIXEL_UNPACK_BUFFER = 35052 (0x88EC), GL_WRITE_ONLY = 35001 (0x88B9). */
    private static final int UNPACK = GL30.GL_PIXEL_UNPACK_BUFFER;
    private static final int WRITE_ONLY = GL30.GL_WRITE_ONLY;

    /** 0 = not checked yet, 1 = usable, 2 = driver lacks it. */
    private static int usable;

    private static boolean announced;

    /** The buffer unit whose upload the next map call belongs to. */
    private static PoolTextureDirectBufferUnit source;

    private UnpackPbo() {}

    /** Whether the driver provides {@code glMapBufferRange}. */
    private static boolean usable() {
        // The answer is cached after the first call; a failure reading the capabilities counts as
        // the driver lacking the function.
        if (usable == 0) {
            boolean ok;
            try {
                ok = GL.getCapabilities().glMapBufferRange != 0L;
            } catch (final RuntimeException ignored) {
                ok = false;
            }
            usable = ok ? 1 : 2;
        }
        return usable == 1;
    }

    /** Remembers which buffer unit is about to be uploaded. */
    public static void source(final PoolTextureDirectBufferUnit buffer) {
        source = buffer;
    }

    /** The wrapped buffer map call; the remembered source is consumed either way. */
    public static ByteBuffer map(final int target, final int access, final Operation<ByteBuffer> original) {
        final PoolTextureDirectBufferUnit buffer = source;
        // Cleared before any test, so a remembered source serves at most one map call, even one
        // that falls back.
        source = null;
        // Only write-only unpack maps with a remembered source are replaced; every other call goes
        // to the wrapped operation.
        if (!enabled || target != UNPACK || access != WRITE_ONLY || buffer == null) {
            ++shipped;
            return original.call(target, access);
        }
        // Only a full 16384-byte tile buffer is range-mapped.
        final ByteBuffer b = buffer.getDirectBuffer();
        if (b == null || b.remaining() != 16384 || !usable()) {
            ++shipped;
            return original.call(target, access);
        }
        ++ranged;
        if (!announced) announce();
        // Maps exactly the 16384 bytes checked above; invalidating the whole buffer lets the
        // driver drop its old contents instead of waiting on pending use.
        return GL30.glMapBufferRange(
            UNPACK, 0L, 16384L,
            GL30.GL_MAP_WRITE_BIT | GL30.GL_MAP_INVALIDATE_BUFFER_BIT);
    }

    private static void announce() {
        announced = true;
        LogManager.getLogger("Bons and Furious").info(
            "Bons and Furious: xaeroworldmap_unpack_pbo_orphan applies (World Map tile buffers"
                + " are mapped with an invalidating range map)");
    }
}
