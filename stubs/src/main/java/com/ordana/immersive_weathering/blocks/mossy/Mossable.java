// Stand-in for Immersive Weathering's com.ordana.immersive_weathering.blocks.mossy.Mossable, written from this mod's calls.
package com.ordana.immersive_weathering.blocks.mossy;

public interface Mossable {
    enum MossLevel {
    }
}
