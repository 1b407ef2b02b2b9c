package bons.furious.patch.lionfishapi_c49;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Quaternionf;

public final class BoxRotations {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Enabled unless the property is "false" in any letter case; an unset property counts as
     * "true". The flag is volatile and can be flipped at runtime.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.lionfishapiBoxRotationReuse", "true"));
    // Shared quaternion handed out on the render thread instead of a new one per box rotation.
    private static final Quaternionf SCRATCH = new Quaternionf();
    private static volatile boolean announced;

    private BoxRotations() {
    }

    // The three standard positive axes are rotated into the scratch quaternion; any other axis, or a call
    // off the render thread, takes the axis' own rotation().
    public static Quaternionf rotation(Axis axis, float angleRadians) {
        // The scratch quaternion is returned itself, not a copy, so the next call on the render
        // thread overwrites it. Callers must finish with one rotation before asking for another.
        if (enabled && RenderSystem.isOnRenderThread()) {
            if (axis == Axis.f_252403_) {
                return announce(SCRATCH.rotationZ(angleRadians));
            } else if (axis == Axis.f_252436_) {
                return announce(SCRATCH.rotationY(angleRadians));
            } else if (axis == Axis.f_252529_) {
                return announce(SCRATCH.rotationX(angleRadians));
            }
        }
        return axis.m_252961_(angleRadians);
    }

    // On the render thread the shared scratch quaternion is returned as is, without a reset.
    public static Quaternionf fresh() {
        if (enabled && RenderSystem.isOnRenderThread()) {
            return announce(SCRATCH);
        }
        return new Quaternionf();
    }

    private static Quaternionf announce(Quaternionf quaternion) {
        // announce is only reached from the render thread, so this plain check-then-set logs the
        // message once.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: lionfishapi_box_rotation_reuse applies (Lionfish model boxes rotate through one reused quaternion)");
        }
        return quaternion;
    }
}
