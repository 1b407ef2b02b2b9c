// Stand-in for Minecraft's net.minecraft.client.Camera, written from this mod's calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;

public class Camera {
    /** position */
    private Vec3 f_90552_ = new Vec3(0.0, 0.0, 0.0);

    /** getPosition */
    public Vec3 m_90583_() {
        // Always the origin, as nothing moves this stub's camera; Minecraft sets its camera every
        // frame.
        return f_90552_;
    }

    /** forwards */
    private final Vector3f f_90553_ = new Vector3f(0.0F, 0.0F, 1.0F);
    /** up */
    private final Vector3f f_90554_ = new Vector3f(0.0F, 1.0F, 0.0F);
    /** left */
    private final Vector3f f_90555_ = new Vector3f(1.0F, 0.0F, 0.0F);

    /** getLookVector */
    public Vector3f m_252775_() {
        return f_90553_;
    }

    /** getUpVector */
    public Vector3f m_253028_() {
        return f_90554_;
    }

    /** getLeftVector */
    public Vector3f m_253058_() {
        return f_90555_;
    }
}
