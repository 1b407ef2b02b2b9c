// Stand-in for GeckoLib's software.bernie.geckolib.animatable.GeoEntity, written from this mod's calls.
package software.bernie.geckolib.animatable;

public interface GeoEntity {
}
