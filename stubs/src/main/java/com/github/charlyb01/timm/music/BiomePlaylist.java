// Stand-in for The Immersive Music Mod's com.github.charlyb01.timm.music.BiomePlaylist, written from this mod's calls.
package com.github.charlyb01.timm.music;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.Music;
import net.minecraft.util.RandomSource;

public class BiomePlaylist {
    /** A song of the biome's playlist; the stand-in has no playlists. */
    public static Music getMusicSound(ResourceLocation biome, RandomSource random) {
        return null;
    }
}
