/*
 * Replaces the music pick that MixinExtras hands in as an Operation with a song from The Immersive
 * Music Mod's playlist for the player's biome. Each missing piece (client, player, level, biome
 * key or song) falls back to original.call(random). A single log line is written the first time a
 * biome key is found.
 */
package bons.furious.patch.timm_c49;

import com.github.charlyb01.timm.music.BiomePlaylist;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.Music;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

import org.apache.logging.log4j.LogManager;

/**
 * In creative mode, The Immersive Music Mod picks from the playlist of the
 * biome the player stands in, as in survival. Without a player, a level, a
 * biome key or a biome song, the original pick is used.
 */
public final class TimmCreativePlaylist {

    /**
     * Read once when the class loads: only "false", in any case, turns it off, and a missing
     * property leaves it on. Being public and volatile, it can be switched later, and the next
     * call sees the change.
     */
    public static volatile boolean enabled =
        !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.timmCreativeBiomePlaylist", "true"));

    private static volatile boolean announced;

    private TimmCreativePlaylist() {
    }

    public static Music creativeMusic(Minecraft instance, RandomSource random, Operation<Music> original) {
        if (!enabled || instance == null) {
            return original.call(random);
        }
        LocalPlayer player = instance.f_91074_;
        if (player == null) {
            return original.call(random);
        }
        Level level = player.m_9236_();
        if (level == null) {
            return original.call(random);
        }
        // An empty Optional, meaning the biome has no key, skips the playlist and goes straight to
        // the original pick.
        Optional<ResourceKey<Biome>> biomeResource =
            level.m_204166_(player.m_20183_()).m_203543_();
        if (biomeResource.isPresent()) {
            if (!announced) {
                announce();
            }
            Music biomeMusic =
                BiomePlaylist.getMusicSound(biomeResource.get().m_135782_(), random);
            // A null from the playlist, such as when this biome has no songs, falls through to the
            // original pick with the same random source.
            if (biomeMusic != null) {
                return biomeMusic;
            }
        }
        return original.call(random);
    }

    /**
     * Rechecks under the lock, so callers that race past the unsynchronized check still log only
     * once.
     */
    private static synchronized void announce() {
        if (announced) {
            return;
        }
        announced = true;
        LogManager.getLogger("Bons and Furious").info(
            "Bons and Furious: timm_creative_biome_playlist applies (in creative mode The Immersive Music Mod plays the current biome's playlist, as in survival)");
    }
}
