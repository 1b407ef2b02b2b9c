// Stand-in for RyoamicLights' org.thinkingstudio.ryoamiclights.DynamicLightsMode, written from this mod's calls.
package org.thinkingstudio.ryoamiclights;

/** The dynamic lights setting; every mode but OFF lights. */
public enum DynamicLightsMode {
    OFF,
    ON;

    public boolean isEnabled() {
        return this != OFF;
    }
}
