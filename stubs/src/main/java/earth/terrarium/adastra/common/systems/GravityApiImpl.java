// Stand-in for Ad Astra's earth.terrarium.adastra.common.systems.GravityApiImpl, written from this mod's calls.
package earth.terrarium.adastra.common.systems;

public class GravityApiImpl {
}
