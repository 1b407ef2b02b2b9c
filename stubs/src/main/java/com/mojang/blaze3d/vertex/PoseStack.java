// Stand-in for Mojang's com.mojang.blaze3d.vertex.PoseStack, written from this mod's calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Matrix3f;

public class PoseStack {

    private final Pose last = new Pose();

    /** last */
    public Pose m_85850_() {
        return last;
    }

    public static final class Pose {
        private final Matrix4f pose = new Matrix4f();

        /** pose */
        public Matrix4f m_252922_() {
            return pose;
        }

        private final Matrix3f normal;

        public Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        /** normal */
        public Matrix3f m_252943_() {
            return normal;
        }
    }
}
