// Stand-in for Immersive Weathering's com.ordana.immersive_weathering.data.block_growths.TickSource, written from this mod's calls.
package com.ordana.immersive_weathering.data.block_growths;

public enum TickSource {
    BLOCK_TICK
}
