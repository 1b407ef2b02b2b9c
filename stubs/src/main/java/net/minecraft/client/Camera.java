// Stand-in for Minecraft's net.minecraft.client.Camera, written from this mod's calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    /** position */
    private Vec3 f_90552_ = new Vec3(0.0, 0.0, 0.0);

    /** getPosition */
    public Vec3 m_90583_() {
        return f_90552_;
    }
}
