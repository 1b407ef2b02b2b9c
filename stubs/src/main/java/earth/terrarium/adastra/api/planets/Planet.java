// Stand-in for Ad Astra's earth.terrarium.adastra.api.planets.Planet, written from this mod's calls.
package earth.terrarium.adastra.api.planets;

/** A planet; only its gravity, in m/s², is read here. */
public record Planet(float gravity) {
}
