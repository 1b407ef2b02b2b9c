package bons.furious.patch.fancymenu_files_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import de.keksuccino.fancymenu.util.file.LocalSourcePathResolver;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * fancymenu_local_source_memo: FancyMenu's resolved local sources are remembered per source string
 * until FancyMenu reloads.
 */
public final class LocalSourceMemo {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    // Switched off with -Dbons_and_furious.fancymenuLocalSourceMemo=false.
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.fancymenuLocalSourceMemo", "true"));

    /** Upper limit of the memo: new sources beyond it are resolved without being kept. */
    static final int CAP = 4096;

    /** Bumped when FancyMenu reloads; entries of an older epoch are stale. */
    private static volatile long epoch;

    private static volatile boolean announced;

    /** Statistics: memo hits and misses. */
    public static volatile long hits;
    public static volatile long misses;

    public record Kept(long epoch, LocalSourcePathResolver.ResolvedPath path) {}

    private LocalSourceMemo() {}

    /** Resolves through the memo, falling back to FancyMenu's resolver. */
    public static LocalSourcePathResolver.ResolvedPath resolve(ConcurrentHashMap<String, Kept> map, String source, Operation<LocalSourcePathResolver.ResolvedPath> original) {
        // With the memo switched off, or for null input, FancyMenu's resolver is called directly.
        if (!enabled || source == null || map == null) {
            return original.call(source);
        }
        long now = epoch;
        Kept kept = map.get(source);
        // An entry from an earlier epoch is treated as a miss and resolved again.
        if (kept != null && kept.epoch() == now) {
            hits++;
            return kept.path();
        }
        misses++;
        LocalSourcePathResolver.ResolvedPath resolved = original.call(source);
        // Null results are not kept; stale entries are refreshed even at the cap.
        if (resolved != null && (kept != null || map.size() < CAP)) {
            map.put(source, new Kept(now, resolved));
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: fancymenu_local_source_memo applies (FancyMenu's local sources are resolved once until FancyMenu reloads)");
        }
        return resolved;
    }

    /** Invalidates the memo when FancyMenu reloads. */
    public static void reloaded() {
        // Entries are not removed, so stale ones still count toward the cap until they are
        // overwritten.
        epoch++;
    }
}
