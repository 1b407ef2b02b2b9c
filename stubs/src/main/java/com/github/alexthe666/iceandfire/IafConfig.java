// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.IafConfig, written from this mod's calls.
package com.github.alexthe666.iceandfire;

public class IafConfig {
    /** The rarity of dragon dens: the bound of the per-chunk roll. */
    public static int generateDragonDenChance;
    /** The distance from spawn within which dangerous world generation is left out. */
    public static double dangerousWorldGenDistanceLimit;
}
