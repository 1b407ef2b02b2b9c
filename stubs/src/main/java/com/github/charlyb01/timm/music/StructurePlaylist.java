// Stand-in for The Immersive Music Mod's com.github.charlyb01.timm.music.StructurePlaylist, written from this mod's calls.
package com.github.charlyb01.timm.music;

import java.util.HashMap;
import java.util.Map;

public class StructurePlaylist {
    /** Distance to each structure that has a playlist. */
    public static Map<Object, Object> DISTANCE_FROM_STRUCTURE = new HashMap<>();
}
