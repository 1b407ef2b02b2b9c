// Stand-in for Shoulder Surfing's com.github.exopandora.shouldersurfing.config.CrosshairConfig, written from this mod's calls.
package com.github.exopandora.shouldersurfing.config;

public class CrosshairConfig {
    private boolean obstructionIndicatorEnabled;
    private boolean obstructionIndicatorOnlyShownWhenAiming = true;

    public boolean isObstructionIndicatorEnabled() {
        return obstructionIndicatorEnabled;
    }

    public boolean isObstructionIndicatorOnlyShownWhenAiming() {
        return obstructionIndicatorOnlyShownWhenAiming;
    }
}
