// Stand-in for Immersive Weathering's com.ordana.immersive_weathering.util.Weatherable, written from this mod's calls.
package com.ordana.immersive_weathering.util;

public interface Weatherable {
    enum WeatheringState {
        STABLE
    }
}
