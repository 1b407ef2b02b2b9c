/*
 * Replaces the interval of FancyMenu's internet connection check: when enabled, delay ignores the
 * duration it receives, returns the configured number of seconds, and logs both values.
 */
package bons.furious.patch.fancymenu_files_c49;

import bons.pure.config.PureConfig;

import java.time.Duration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * fancymenu_internet_probe_interval: replaces the interval of FancyMenu's internet connection check
 * with the configured one.
 */
public final class ProbeInterval {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    // Switched off with -Dbons_and_furious.fancymenuInternetProbeInterval=false.
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.fancymenuInternetProbeInterval", "true"));

    private ProbeInterval() {
    }

    public static Duration delay(Duration delay) {
        // When switched off, FancyMenu's own duration passes through unchanged.
        if (!enabled) {
            return delay;
        }
        int seconds = PureConfig.intValue("fancymenu_internet_probe_interval", 600, 20, 86400);
        // Unlike the other patches, there is no announced flag here, so this logs on every call.
        LOGGER.info("Bons and Furious: fancymenu_internet_probe_interval applies (FancyMenu checks the internet connection every {} s instead of {} s)", seconds, delay.getSeconds());
        // A configured 300 yields five minutes, whatever delay was passed in.
        return Duration.ofSeconds(seconds);
    }
}
