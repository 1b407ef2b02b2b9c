/*
 * Supplies the normal and up vectors of Photon trail ribbons. When enabled and on the render
 * thread, each call returns one of two reused vectors that alternate per method, so two
 * consecutive results stay distinct; otherwise it returns a fresh copy. The toggles and reused
 * vectors are only touched on the render thread.
 */
package bons.furious.patch.photon_c49;

import com.mojang.blaze3d.systems.RenderSystem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Supplies the normal and up vectors of Photon trail ribbons from reused
 * vectors on the render thread, and fresh ones elsewhere.
 */
public final class PhotonTrailScratch {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.photonTrailRibbonScratch", "true"));

    private static final Vector3f NORMAL_A = new Vector3f();
    private static final Vector3f NORMAL_B = new Vector3f();
    private static final Vector3f UP_A = new Vector3f();
    private static final Vector3f UP_B = new Vector3f();
    /**
     * Each toggle flips before its vector is picked, so calls return B, A, B and so on; a result
     * is overwritten two calls later.
     */
    private static boolean normalB;
    private static boolean upB;
    private static volatile boolean announced;

    private PhotonTrailScratch() {}

    public static Vector3f normal(Vector3fc components) {
        if (!enabled || !RenderSystem.isOnRenderThread()) return new Vector3f(components);
        if (!announced) { announced = true;
        	LOGGER.info("Bons and Furious: photon_trail_ribbon_scratch applies (Photon trail ribbons reuse their carried vectors)");
        }
        // alternate between two vectors so consecutive calls return different instances
        return ((normalB = !normalB) ? NORMAL_B : NORMAL_A).set(components);
    }

    /**
     * Uses its own pair and toggle, so an up vector never shares an instance with a normal.
     */
    public static Vector3f up(Vector3fc components) {
        if (!enabled || !RenderSystem.isOnRenderThread()) return new Vector3f(components);
        return ((upB = !upB) ? UP_B : UP_A).set(components);
    }
}
