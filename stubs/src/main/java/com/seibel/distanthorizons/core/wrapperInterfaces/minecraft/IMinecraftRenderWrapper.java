// Stand-in for Distant Horizons' com.seibel.distanthorizons.core.wrapperInterfaces.minecraft.IMinecraftRenderWrapper, written from this mod's calls.
package com.seibel.distanthorizons.core.wrapperInterfaces.minecraft;

import com.seibel.distanthorizons.core.util.math.DhVec3d;
import com.seibel.distanthorizons.core.util.math.DhVec3f;

public interface IMinecraftRenderWrapper {
    DhVec3d getCameraExactPosition();

    DhVec3f getLookAtVector();
}
