// Stand-in for Mojang's com.mojang.blaze3d.vertex.PoseStack, written from this mod's calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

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
    }
}
