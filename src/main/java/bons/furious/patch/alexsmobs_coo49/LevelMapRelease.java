/*
 * Keeps two maps keyed by level, each handed over by its setter, and removes the unloading level's
 * entry from both on each Forge level unload event. Either setter stores its map and registers the
 * listener, which happens only once whichever map arrives first; the volatile fields let the event
 * thread see maps set on another thread, and enabled can turn the removal off at any time.
 */
package bons.furious.patch.alexsmobs_coo49;

import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Shared logic for alexsmobs_release_level_maps.
 *
 * Removes a level's entries from Alex's Mobs' level maps when the level
 * unloads.
 */
public final class LevelMapRelease {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.alexsmobsReleaseLevelMaps", "true"));

    private static volatile Map<?, ?> worldData;
    private static volatile Map<?, ?> whaleSpawners;
    private static volatile boolean registered;

    private LevelMapRelease() {}

    public static void worldData(Map<?, ?> map) {
        worldData = map;
        register();
    }

    public static void whaleSpawners(Map<?, ?> map) {
        whaleSpawners = map;
        register();
    }

    /** Registers the unload listener once, whichever map arrives first. */
    private static synchronized void register() {
        if (registered) return;
        // Set before the attempt, so a failed registration is not retried and later setter calls
        // return at once.
        registered = true;
        try {
            // LOWEST runs after the normal-priority listeners.
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, LevelMapRelease::onUnload);
        } catch (Throwable broken) {
            LOGGER.warn("Bons and Furious: alexsmobs_release_level_maps could not register its"
                    + " level unload listener ({}); Alex's Mobs' level maps stay as before",
                    broken.toString());
        }
    }

    /** Drops the unloading level from both maps. */
    public static void onUnload(LevelEvent.Unload event) {
        if (!enabled) return;
        LevelAccessor level = event.getLevel();
        boolean released = false;
        // Each map is read once into a local, so a setter running at the same time cannot swap it
        // between the null check and the removal.
        var data = worldData;
        if (data != null) released |= data.remove(level) != null;
        var spawners = whaleSpawners;
        // The whale spawner map is only cleared for server-side levels.
        if (spawners != null && level instanceof ServerLevel) {
            released |= spawners.remove(level) != null;
        }
        if (released) {
            LOGGER.debug("Bons and Furious: alexsmobs_release_level_maps: released {}", level);
        }
    }
}
