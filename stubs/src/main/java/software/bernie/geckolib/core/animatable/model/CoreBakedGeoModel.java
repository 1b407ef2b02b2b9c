// Stand-in for GeckoLib's software.bernie.geckolib.core.animatable.model.CoreBakedGeoModel, written from this mod's calls.
package software.bernie.geckolib.core.animatable.model;

public interface CoreBakedGeoModel {
}
