// Stand-in for Distant Horizons' com.seibel.distanthorizons.core.config.eventHandlers.IgnoredDimensionCsvHandler, written from this mod's calls.
package com.seibel.distanthorizons.core.config.eventHandlers;

public class IgnoredDimensionCsvHandler {
    private String[] dimensionNames;

    /** Whether the dimension is on the ignored list (the list is not read here). */
    public boolean dimensionNameShouldBeIgnored(String dimensionName) {
        return false;
    }
}
