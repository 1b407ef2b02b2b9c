package bons.furious.patch.timm_c49;

import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;

/**
 * Streams The Immersive Music Mod's songs (timm:music/...) like Minecraft's
 * own music instead of loading them whole into sound memory. A sound that
 * already streams keeps streaming.
 */
public final class TimmStreamMusic {
    private TimmStreamMusic() {
    }

    public static volatile boolean enabled =
        !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.timmStreamMusic", "true"));

    private static volatile boolean announced;

    /**
     * alreadyStreams is the original decision, so it is returned unchanged when the patch is off or
     * has no location.
     */
    public static boolean shouldStream(boolean alreadyStreams, ResourceLocation songLocation) {
        if (alreadyStreams || !enabled || songLocation == null) {
            return alreadyStreams;
        }
        // Only the "timm" namespace with a path under "music/" is forced, e.g. timm:music/x
        // streams and timm:sounds/x does not.
        if ("timm".equals(songLocation.m_135827_()) && songLocation.m_135815_().startsWith("music/")) {
            if (!announced) {
                announce();
            }
            return true;
        }
        // alreadyStreams is false here, so this keeps the original answer.
        return false;
    }

    private static synchronized void announce() {
        if (announced) {
            return;
        }
        announced = true;
        LogManager.getLogger("Bons and Furious").info(
            "Bons and Furious: timm_stream_music applies (The Immersive Music Mod's songs are streamed like Minecraft's own music instead of being kept whole in sound memory)");
    }
}
