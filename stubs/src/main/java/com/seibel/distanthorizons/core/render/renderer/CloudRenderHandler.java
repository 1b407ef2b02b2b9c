// Stand-in for Distant Horizons' com.seibel.distanthorizons.core.render.renderer.CloudRenderHandler, written from this mod's calls.
package com.seibel.distanthorizons.core.render.renderer;

import com.seibel.distanthorizons.core.util.math.DhVec3d;
import com.seibel.distanthorizons.core.wrapperInterfaces.minecraft.IMinecraftRenderWrapper;

public class CloudRenderHandler {
    private static final IMinecraftRenderWrapper MC_RENDER = null;
    private final DhVec3d[] cullingCorners = {new DhVec3d(), new DhVec3d(), new DhVec3d(), new DhVec3d()};

    /** Prepares the cloud instances for the frame (rendering: nothing here). */
    public void preRender() {
    }

    private boolean shouldCloudBeCulled(float x, float y, float z, CloudParams params) {
        return false;
    }

    static class CloudParams {
        int instanceOffsetX;
        int instanceOffsetZ;
        float widthInBlocks;
    }
}
