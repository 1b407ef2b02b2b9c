// Stand-in for GeckoLib's software.bernie.geckolib.core.animatable.GeoAnimatable, written from this mod's calls.
package software.bernie.geckolib.core.animatable;

public interface GeoAnimatable {
}
