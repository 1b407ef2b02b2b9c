// Stand-in for Immersive Weathering's com.ordana.immersive_weathering.blocks.cracked.Crackable, written from this mod's calls.
package com.ordana.immersive_weathering.blocks.cracked;

public interface Crackable {
    enum CrackLevel {
    }
}
