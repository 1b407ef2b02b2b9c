// Stand-in for GeckoLib's software.bernie.geckolib.animatable.GeoItem, written from this mod's calls.
package software.bernie.geckolib.animatable;

public interface GeoItem {
}
