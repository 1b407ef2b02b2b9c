// Stand-in for Shoulder Surfing's com.github.exopandora.shouldersurfing.config.Config, written from this mod's calls.
package com.github.exopandora.shouldersurfing.config;

public class Config {
    public static final ClientConfig CLIENT = new ClientConfig();

    public static class ClientConfig {
        private final CrosshairConfig crosshair = new CrosshairConfig();

        public CrosshairConfig getCrosshairConfig() {
            return crosshair;
        }
    }
}
