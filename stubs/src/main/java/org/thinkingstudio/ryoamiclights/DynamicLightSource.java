// Stand-in for RyoamicLights' org.thinkingstudio.ryoamiclights.DynamicLightSource, written from this mod's calls.
package org.thinkingstudio.ryoamiclights;

import net.minecraft.world.level.Level;

public interface DynamicLightSource {
    Level ryoamicLights$getDynamicLightWorld();
}
