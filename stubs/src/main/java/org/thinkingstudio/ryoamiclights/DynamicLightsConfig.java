// Stand-in for RyoamicLights' org.thinkingstudio.ryoamiclights.DynamicLightsConfig, written from this mod's calls.
package org.thinkingstudio.ryoamiclights;

public class DynamicLightsConfig {
    private DynamicLightsMode mode = DynamicLightsMode.OFF;

    public DynamicLightsMode getDynamicLightsMode() {
        return mode;
    }
}
