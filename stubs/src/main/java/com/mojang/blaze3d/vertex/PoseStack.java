// Stand-in for Mojang's com.mojang.blaze3d.vertex.PoseStack, written from this mod's calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class PoseStack {
    /**
     * A single identity pose, where Minecraft keeps a stack of poses.
     */
    private final Pose last = new Pose(new Matrix4f(), new Matrix3f());

    /** last */
    public Pose m_85850_() {
        return last;
    }

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        public Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        /** pose */
        public Matrix4f m_252922_() {
            return pose;
        }

        /** normal */
        public Matrix3f m_252943_() {
            return normal;
        }
    }
}
