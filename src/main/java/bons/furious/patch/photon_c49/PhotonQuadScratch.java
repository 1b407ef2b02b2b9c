package bons.furious.patch.photon_c49;

import com.mojang.blaze3d.systems.RenderSystem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Vector3f;

/**
 * Supplies the corner vectors of Photon billboard particle quads from reused
 * vectors on the render thread, and fresh ones elsewhere.
 */
public final class PhotonQuadScratch {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Enabled unless the system property is set to {@code false}. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.photonParticleQuadScratch", "true"));

    /**
     * One vector per corner, so all four corners of a quad are valid at once. Each is overwritten
     * by the next call for the same corner, so use it before then.
     */
    private static final Vector3f SCRATCH_0 = new Vector3f();
    private static final Vector3f SCRATCH_1 = new Vector3f();
    private static final Vector3f SCRATCH_2 = new Vector3f();
    private static final Vector3f SCRATCH_3 = new Vector3f();
    private static volatile boolean announced;

    private PhotonQuadScratch() {}

    // each corner has its own reused vector; only the first corner announces
    public static Vector3f corner0(float x, float y, float z) {
        // Off the render thread, fresh vectors are returned, so the shared scratch vectors are
        // only written on the render thread.
        if (!enabled || !RenderSystem.isOnRenderThread()) return new Vector3f(x, y, z);
        // Only corner0 announces, since every quad passes through it.
        if (!announced) { announced = true;
        	LOGGER.info("Bons and Furious: photon_particle_quad_scratch applies (Photon billboard particles are built in reused corner vectors)");
        }
        return SCRATCH_0.set(x, y, z);
    }

    public static Vector3f corner1(float x, float y, float z) {
        return !enabled || !RenderSystem.isOnRenderThread() ? new Vector3f(x, y, z) : SCRATCH_1.set(x, y, z);
    }

    public static Vector3f corner2(float x, float y, float z) {
        return !enabled || !RenderSystem.isOnRenderThread() ? new Vector3f(x, y, z) : SCRATCH_2.set(x, y, z);
    }

    public static Vector3f corner3(float x, float y, float z) {
        return !enabled || !RenderSystem.isOnRenderThread() ? new Vector3f(x, y, z) : SCRATCH_3.set(x, y, z);
    }
}
