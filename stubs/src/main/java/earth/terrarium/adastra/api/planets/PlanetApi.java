// Stand-in for Ad Astra's earth.terrarium.adastra.api.planets.PlanetApi, written from this mod's calls.
package earth.terrarium.adastra.api.planets;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface PlanetApi {
    /** The loaded planets by dimension (the stand-in's data packs: filled by whoever loads them). */
    Map<ResourceKey<Level>, Planet> PLANETS = new ConcurrentHashMap<>();

    /** The API: answers from {@link #PLANETS}. */
    PlanetApi API = PLANETS::get;

    /** The planet of the dimension, null when it has none. */
    Planet getPlanet(ResourceKey<Level> level);
}
