// Stand-in for GeckoLib's software.bernie.geckolib.cache.object.BakedGeoModel, written from this mod's calls.
package software.bernie.geckolib.cache.object;

public class BakedGeoModel {
}
