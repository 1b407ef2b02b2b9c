package bons.furious.patch.ftbchunks_minimap_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.ftb.mods.ftbchunks.client.map.MapDimension;
import dev.ftb.mods.ftbchunks.client.map.MapRegion;
import dev.ftb.mods.ftblibrary.math.XZ;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ftbchunks_minimap_region_memo: during one minimap rebuild, remembers up to four regions by
 * dimension and coordinates, and each region's image, so repeated lookups for the same region
 * are answered from the memo.
 *
 * <p>Cleared at the start and end of every rebuild. Disable with
 * {@code -Dbons_and_furious.ftbchunksMinimapRegionMemo=false}.
 */
public final class MinimapRegionMemo {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** On unless the system property is {@code false}. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.ftbchunksMinimapRegionMemo", "true"));

    /** Region lookups served from the memo. */
    public static long regionHits;

    /** Image lookups served from the memo. */
    public static long imageHits;

    /** Rebuilds run with the memo active. */
    public static long loops;

    private static volatile boolean announced;

    /** Up to four remembered regions per rebuild. */
    private static final int[] RX = new int[4];
    private static final int[] RZ = new int[4];
    private static final MapDimension[] DIM = new MapDimension[4];
    private static final MapRegion[] REGION = new MapRegion[4];
    private static final NativeImage[] IMAGE = new NativeImage[4];
    /**
     * n counts the filled entries, at most four. Entries at or above n hold null references.
     */
    private static int n;
    private static boolean active;

    private MinimapRegionMemo() {
    }

    /** Opens a rebuild and empties the memo, so no region outlives one. */
    public static void loopStart() {
        clear();
        // Active only on the render thread, since the memo is plain static state.
        active = enabled && RenderSystem.isOnRenderThread();

        if (active) {
            ++loops;
        }
    }

    /** Closes a rebuild and releases what it held. */
    public static void loopEnd() {
        // Clearing drops the references, so no region or image is held between rebuilds.
        clear();
        active = false;
    }

    private static void clear() {
        for (var i = 0; i < n; ++i) {
            DIM[i] = null;
            REGION[i] = null;
            IMAGE[i] = null;
        }

        n = 0;
    }

    /** Wraps the region lookup so each region is looked up once per rebuild. */
    public static MapRegion region(final MapDimension dimension, final XZ regionPos, final Operation<MapRegion> original) {
        if (!active) {
            return original.call(dimension, regionPos);
        }

        final var x = regionPos.x();
        final var z = regionPos.z();

        for (var i = 0; i < n; ++i) {
            // Dimension is compared by identity, coordinates by value.
            if (RX[i] == x && RZ[i] == z && DIM[i] == dimension) {
                ++regionHits;
                return REGION[i];
            }
        }

        var region = original.call(dimension, regionPos);

        // A null region is not remembered and is looked up again on each request. Once four
        // regions are held, other regions always go through the original call.
        if (n < RX.length && region != null) {
            RX[n] = x;
            RZ[n] = z;
            DIM[n] = dimension;
            REGION[n] = region;
            IMAGE[n] = null;
            ++n;
        }

        return region;
    }

    /**
     * Wraps the region's image lookup so a remembered region's image is fetched once per rebuild.
     * Regions not in the memo go through the original call.
     */
    public static NativeImage image(final MapRegion region, final Operation<NativeImage> original) {
        if (!active) {
            return original.call(region);
        }

        for (var i = 0; i < n; ++i) {
            // Regions are matched by identity, so only the instance the memo returned is a hit.
            if (REGION[i] == region) {
                var memoised = IMAGE[i];

                // A null image is not remembered, so it is fetched again on the next request.
                if (memoised != null) {
                    ++imageHits;

                    if (!announced) {
                        announced = true;
                        LOGGER.info("Bons and Furious: ftbchunks_minimap_region_memo applies (FTB Chunks' minimap rebuild looks each region up once)");
                    }

                    return memoised;
                }

                // First request for this region's image: fetch it and remember it.
                var fresh = original.call(region);
                IMAGE[i] = fresh;
                return fresh;
            }
        }

        return original.call(region);
    }
}
