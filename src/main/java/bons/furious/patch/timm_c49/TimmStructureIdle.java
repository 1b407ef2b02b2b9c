package bons.furious.patch.timm_c49;

import com.github.charlyb01.timm.music.StructurePlaylist;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;

/**
 * Skips The Immersive Music Mod's structure lookups around each player while
 * its structure distance table is present but empty, i.e. while it has no
 * structure playlist.
 */
public final class TimmStructureIdle {
    private TimmStructureIdle() {
    }

    public static volatile boolean enabled =
        !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.timmStructureScanIdleSkip", "true"));

    /**
     * Counts every skip since class load; nothing here resets it.
     */
    public static final AtomicLong SKIPPED = new AtomicLong();

    private static volatile boolean announced;

    /**
     * True when the structure scan can be left out: the mod's distance table
     * exists and is empty. Every skip is counted.
     */
    public static boolean skip() {
        if (!enabled) {
            return false;
        }
        // Read once into a local so the null check and isEmpty() see the same map.
        Map<?, ?> distances = StructurePlaylist.DISTANCE_FROM_STRUCTURE;
        // A null table leaves the scan running, and so does a non-empty one, because a structure
        // playlist exists then.
        if (distances != null && distances.isEmpty()) {
            // Counted before the announcement, so the first skip is included.
            SKIPPED.incrementAndGet();
            if (!announced) {
                announce();
            }
            return true;
        }
        return false;
    }

    private static synchronized void announce() {
        if (announced) {
            return;
        }
        announced = true;
        LogManager.getLogger("Bons and Furious").info(
            "Bons and Furious: timm_structure_scan_idle_skip applies (The Immersive Music Mod has no structure playlist, so its once-a-second structure lookups around each player are left out)");
    }
}
